/*
 * Builds a CDN DescribeDomains query for up to 1000 domains whose origin is the bucket's standard
 * endpoint or its static website endpoint.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

public class GetBucketCDNDomainsRequest extends CloudApiRequest {

    private String region;
    private String bucket;

    //limit is the max number to query
    private int limit;

    public GetBucketCDNDomainsRequest(String region, String bucket) {
        this.region = region;
        this.bucket = bucket;
        // The fields must be set before buildParams runs, because the override reads region,
        // bucket and limit to fill Limit and the filter.
        this.limit = 1000;

        buildParams();
    }

    /**
     * 查询 query 中添加参数
     *   {
     *      "Name": "origin",
     *      "Value": [
     *          "$BUCKET_NAME.cos.$REGION.myqcloud.com",
     *          "$BUCKET_NAME.cos-website.$REGION.myqcloud.com"
     *      ]
     *   }
     */
    private void putFilter() {
        // For bucket "photos" in region "ap-beijing", the two values are
        // "photos.cos.ap-beijing.myqcloud.com" and "photos.cos-website.ap-beijing.myqcloud.com".
        params.put("Filters.0.Name", "origin");
        params.put("Filters.0.Value.0", this.restfulDomain());
        params.put("Filters.0.Value.1", this.websiteDomain());
    }

    private String restfulDomain() {
        return String.format("%s.cos.%s.myqcloud.com", this.bucket, this.region);
    }

    private String websiteDomain() {
        return String.format("%s.cos-website.%s.myqcloud.com", this.bucket, this.region);
    }

    @Override
    protected void buildParams() {
        super.buildParams();
        // With the limit set in the constructor, this puts the string "1000".
        params.put("Limit", String.valueOf(this.limit));
        putFilter();
    }

    @Override
    public String getHost() {
        return "cdn.tencentcloudapi.com";
    }

    @Override
    public String getVersion() {
        return "2018-06-06";
    }

    @Override
    public String getAction() {
        return "DescribeDomains";
    }
}
