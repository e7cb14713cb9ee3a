/*
 * Builds a request that lists access paths and takes no arguments: the constructor only runs the
 * parent's buildParams, and the overrides supply the action, version and host.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

public class ListAccessPathRequest extends CloudApiRequest {
    public ListAccessPathRequest() {
        super.buildParams();
    }

    @Override
    public String getAction() {
        return "ListAccessPaths";
    }

    @Override
    public String getVersion() {
        return "2021-02-24";
    }

    @Override
    public String getHost() {
        return "cos.tencentcloudapi.com";
    }
}
