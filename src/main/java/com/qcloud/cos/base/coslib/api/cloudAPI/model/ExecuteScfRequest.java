/*
 * Builds an SCF Invoke call for a named function in a region, passing clientContext unchanged as
 * the ClientContext parameter.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

public class ExecuteScfRequest extends CloudApiRequest {

    public ExecuteScfRequest(String region, String functionName, String clientContext) {
        super.buildParams();
        params.put("Region", region);
        params.put("FunctionName", functionName);
        params.put("ClientContext", clientContext);
    }

    @Override
    public String getAction() {
        return "Invoke";
    }

    @Override
    public String getHost() {
        return "scf.tencentcloudapi.com";
    }

    @Override
    public String getVersion() {
        return "2018-04-16";
    }
}
