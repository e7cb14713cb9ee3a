/*
 * Holds the bucket, region, prefix, marker and delimiter for a paged object listing, along with a
 * fixed page size of 200 shared by the listing subclasses. Subclasses read the fields when
 * building requests, and advance marker as pages arrive.
 */
package com.qcloud.cos.browse.resource.objectcopy;

public class ObjectRequestBase extends BaseObjectTask {
    private int pageSize = 200;
    protected String bucketName;
    protected String region;
    protected String prefix;
    /**
     * Mutable so that subclasses can move it to each truncated page's marker before the next
     * request.
     */
    protected String marker;
    protected String delimiter;

    public ObjectRequestBase(String bucketName, String region, String prefix, String marker, String delimiter) {
        this.bucketName = bucketName;
        this.region = region;
        this.prefix = prefix;
        this.marker = marker;
        this.delimiter = delimiter;
    }

    public int getPageSize() {
        return pageSize;
    }
}
