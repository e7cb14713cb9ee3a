/*
 * Builds a tag DescribeResourcesByTags query for COS resources that carry the given tag key. It
 * asks for up to 5000 rows and uses a single filter at index 0.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

public class GetResourceByTagKeyRequest extends CloudApiRequest {

    public GetResourceByTagKeyRequest(String tagKey) {
        super.buildParams();
        params.put("ServiceType", "cos");
        params.put("Limit", "5000");
        params.put("TagFilters.0.TagKey", tagKey);
    }

    @Override
    public String getHost() {
        return "tag.tencentcloudapi.com";
    }

    @Override
    public String getVersion() {
        return "2018-08-13";
    }

    @Override
    public String getAction() {
        return "DescribeResourcesByTags";
    }
}
