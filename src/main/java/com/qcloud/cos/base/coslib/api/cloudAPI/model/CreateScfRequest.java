/*
 * Builds an SCF CreateFunction call in a given region. The code is given either inline as a zip
 * file or as a reference to an object stored in COS, and both forms send the same fixed timeout.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

public class CreateScfRequest extends CloudApiRequest {

    public CreateScfRequest(String region, String zipFile, String functionName, String runtime) {
        super.buildParams();
        params.put("Region", region);
        params.put("FunctionName", functionName);
        // Both constructors send Timeout as "900".
        params.put("Timeout", "900");
        params.put("Runtime", runtime);
        params.put("Code.ZipFile", zipFile);
    }

    public CreateScfRequest(String region, String cosBucketRegion, String cosBucketName, String cosObjectName, String functionName, String runtime) {
        super.buildParams();
        params.put("Region", region);
        params.put("FunctionName", functionName);
        params.put("Timeout", "900");
        params.put("Runtime", runtime);
        // Dotted keys flatten the nested Code structure into separate form fields.
        params.put("Code.CosBucketRegion", cosBucketRegion);
        params.put("Code.CosBucketName", cosBucketName);
        params.put("Code.CosObjectName", cosObjectName);
    }

    @Override
    public String getHost() {
        return "scf.tencentcloudapi.com";
    }

    @Override
    public String getVersion() {
        return "2018-04-16";
    }

    @Override
    public String getAction() {
        return "CreateFunction";
    }
}
