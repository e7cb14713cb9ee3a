/*
 * Builds an STS GetFederationToken call for a region and a name. It attaches a fixed policy that
 * allows the ecdn Describe* and List* actions on any resource.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

public class GetFederationTokenRequest extends CloudApiRequest {

    private String region;
    private String name;

    public GetFederationTokenRequest(String region, String name) {
        this.region = region;
        this.name = name;

        // region and name are set first because the buildParams override reads them.
        buildParams();
    }

    @Override
    protected void buildParams() {
        super.buildParams();
        params.put("Region", region);
        params.put("Name", this.name);
        params.put("Policy",
                "{\"version\":\"2.0\",\"statement\":[{\"resource\":\"*\",\"effect\":\"allow\",\"action\":[\"ecdn:Describe*\",\"ecdn:List*\"]}]}");
    }

    @Override
    public String getHost() {
        return "sts.tencentcloudapi.com";
    }

    @Override
    public String getVersion() {
        return "2018-08-13";
    }

    @Override
    public String getAction() {
        return "GetFederationToken";
    }
}
