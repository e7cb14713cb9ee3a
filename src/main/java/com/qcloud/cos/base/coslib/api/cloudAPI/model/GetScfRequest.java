/*
 * Builds an SCF GetFunction query for a named function in a region, adding those two parameters
 * after the common Version, Nonce and Action.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

public class GetScfRequest extends CloudApiRequest {

    public GetScfRequest(String region, String functionName) {
        super.buildParams();
        params.put("Region", region);
        params.put("FunctionName", functionName);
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
        return "GetFunction";
    }
}
