/*
 * Request for the saved backup configuration. It sends the base parameters plus OP set to
 * getBackupConfig, uses the IAPI action, and the constructor fills the parameter map at once.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

public class GetBackupConfigRequest extends CloudApiRequest{
    public GetBackupConfigRequest(){
        buildParams();
    }

    @Override
    public String getAction() {
        return "IAPI";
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
    protected void buildParams() {
        super.buildParams();
        params.put("OP", "getBackupConfig");
    }
}
