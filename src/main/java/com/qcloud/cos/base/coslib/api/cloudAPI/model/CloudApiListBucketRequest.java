/*
 * Builds a COS API ListBuckets call with version 2021-02-24 and only the common Version, Nonce and
 * Action parameters.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

public class CloudApiListBucketRequest extends CloudApiRequest {

    public CloudApiListBucketRequest() {
        buildParams();
    }

    @Override
    protected void buildParams() {
        super.buildParams();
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
        return "ListBuckets";
    }

}
