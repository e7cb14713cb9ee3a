/*
 * Builds a user-listing call that takes no arguments: the constructor runs buildParams, and the
 * overrides give the action, version and host.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

public class ListUsersRequest extends CloudApiRequest {
    public ListUsersRequest() {
        buildParams();
    }

    @Override
    public String getAction() {
        return "ListUsers";
    }

    @Override
    public String getVersion() {
        return "2019-01-16";
    }

    @Override
    public String getHost() {
        return "cam.tencentcloudapi.com";
    }
}
