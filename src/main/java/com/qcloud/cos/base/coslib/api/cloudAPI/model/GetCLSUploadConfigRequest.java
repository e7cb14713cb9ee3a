/*
 * Builds an IAPI call on cosbrowser.tencentcloudapi.com. It adds the parameter OP with value
 * CLSUploadConfig to the common Version, Nonce and Action.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

public class GetCLSUploadConfigRequest extends CloudApiRequest {

    public GetCLSUploadConfigRequest() {
        buildParams();
    }

    @Override
    protected void buildParams() {
        super.buildParams();
        params.put("OP", "CLSUploadConfig");
    }

    @Override
    public String getHost() {
        return "cosbrowser.tencentcloudapi.com";
    }

    @Override
    public String getVersion() {
        return "2018-06-22";
    }

    @Override
    public String getAction() {
        return "IAPI";
    }
}
