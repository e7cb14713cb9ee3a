/*
 * Request for the resource package list. It sends the base parameters plus OP packageList and a
 * Region entry. That entry is always the fixed AP_Beijing constant, whatever region the caller
 * uses.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

import com.tencent.cos.xml.common.Region;

public class GetResourcePackageRequest extends CloudApiRequest{
    public GetResourcePackageRequest() {
        buildParams();
    }

    @Override
    protected void buildParams() {
        super.buildParams();
        params.put("Region", Region.AP_Beijing.getRegion());
        params.put("OP", "packageList");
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
}
