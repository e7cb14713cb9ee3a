/*
 * Builds a call that updates a function's code. The code comes either inline or as an object
 * stored in a bucket; both constructors set the region, function name and handler.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

public class UpdateScfCodeRequest extends CloudApiRequest {
    public UpdateScfCodeRequest(String region, String zipFile, String functionName, String handler) {
        super.buildParams();
        params.put("Region", region);
        params.put("FunctionName", functionName);
        params.put("Handler", handler);
        // Inline form: the code goes into Code.ZipFile exactly as given.
        params.put("Code.ZipFile", zipFile);
    }

    public UpdateScfCodeRequest(String region, String bucketRegion, String bucketName, String cosObjectName, String functionName, String handler) {
        super.buildParams();
        params.put("Region", region);
        params.put("FunctionName", functionName);
        params.put("Handler", handler);
        // Bucket form: the code is located by bucket region, bucket name and object name instead
        // of by a ZipFile value.
        params.put("Code.CosBucketRegion", bucketRegion);
        params.put("Code.CosBucketName", bucketName);
        params.put("Code.CosObjectName", cosObjectName);
    }

    @Override
    public String getAction() {
        return "UpdateFunctionCode";
    }

    @Override
    public String getVersion() {
        return "2018-04-16";
    }

    @Override
    public String getHost() {
        return "scf.tencentcloudapi.com";
    }
}
