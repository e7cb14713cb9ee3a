/*
 * Builds a CAM GetUserAppId call with version 2019-01-16. It adds no parameters beyond the
 * Version, Nonce and Action that the base class puts in.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

public class AccountInfoRequest extends CloudApiRequest {

    public AccountInfoRequest() {
        buildParams();
    }

    @Override
    protected void buildParams() {
        super.buildParams();
    }

    @Override
    public String getHost() {
        return "cam.tencentcloudapi.com";
    }

    @Override
    public String getVersion() {
        return "2019-01-16";
    }

    @Override
    public String getAction() {
        return "GetUserAppId";
    }
}
