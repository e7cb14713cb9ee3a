// Stand-in for the object-storage SDK's request listing buckets with document preview on (stubs/, see README).
package com.tencent.cos.xml.model.ci;

import com.tencent.cos.xml.model.CosXmlRequest;

public class DescribeDocProcessBucketsRequest extends CosXmlRequest {
    private int pageNumber = 1;
    private int pageSize = 10;
    private String regions;
    private String bucketNames;

    public DescribeDocProcessBucketsRequest(String region) {
        this.region = region;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setRegions(String regions) {
        this.regions = regions;
    }

    public String getRegions() {
        return regions;
    }

    public void setBucketNames(String bucketNames) {
        this.bucketNames = bucketNames;
    }

    public String getBucketNames() {
        return bucketNames;
    }
}
