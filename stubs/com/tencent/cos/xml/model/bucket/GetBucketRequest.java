// Stand-in for the object-storage SDK's object listing request (stubs/, see README).
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlRequest;

public class GetBucketRequest extends CosXmlRequest {
    private String prefix;
    private String delimiter;
    private String marker;
    private long maxKeys = 1000;
    private String encodingType;

    public GetBucketRequest(String bucket) {
        this.bucket = bucket;
    }

    public GetBucketRequest(String region, String bucket, String prefix) {
        this.region = region;
        this.bucket = bucket;
        this.prefix = prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    public String getMarker() {
        return marker;
    }

    public void setMaxKeys(long maxKeys) {
        this.maxKeys = maxKeys;
    }

    public long getMaxKeys() {
        return maxKeys;
    }

    public void setEncodingType(String encodingType) {
        this.encodingType = encodingType;
    }

    public String getEncodingType() {
        return encodingType;
    }
}
