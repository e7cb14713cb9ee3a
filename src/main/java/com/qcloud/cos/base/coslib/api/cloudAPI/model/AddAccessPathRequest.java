/*
 * Builds a COS API AddAccessPath call that sends the access path and COS region as form
 * parameters.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

public class AddAccessPathRequest extends CloudApiRequest {

    public AddAccessPathRequest(String accessPath, String cosRegion) {
        // The base parameters go in first, so AccessPath and CosRegion join a map that already
        // holds Version, Nonce and Action.
        super.buildParams();
        super.putParam("AccessPath", accessPath);
        super.putParam("CosRegion", cosRegion);
    }

    @Override
    public String getHost() {
        return "cos.tencentcloudapi.com";
    }

    @Override
    public String getVersion() {
        return "2021-02-24";
    }

    @Override
    public String getAction() {
        return "AddAccessPath";
    }
}
