// Stand-in for the object-storage SDK's version listing request (stubs/, see README).
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlRequest;

public class GetBucketObjectVersionsRequest extends CosXmlRequest {
    private String prefix;
    private String delimiter;
    private String keyMarker;
    private String versionIdMarker;
    private int maxKeys = 1000;
    private String encodingType;

    public GetBucketObjectVersionsRequest(String bucket) {
        this.bucket = bucket;
    }

    public GetBucketObjectVersionsRequest(String bucket, String prefix, String delimiter, String keyMarker, String versionIdMarker) {
        this.bucket = bucket;
        this.prefix = prefix;
        this.delimiter = delimiter;
        this.keyMarker = keyMarker;
        this.versionIdMarker = versionIdMarker;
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

    public void setKeyMarker(String keyMarker) {
        this.keyMarker = keyMarker;
    }

    public String getKeyMarker() {
        return keyMarker;
    }

    public void setVersionIdMarker(String versionIdMarker) {
        this.versionIdMarker = versionIdMarker;
    }

    public String getVersionIdMarker() {
        return versionIdMarker;
    }

    public void setMaxKeys(int maxKeys) {
        this.maxKeys = maxKeys;
    }

    public int getMaxKeys() {
        return maxKeys;
    }

    public void setEncodingType(String encodingType) {
        this.encodingType = encodingType;
    }

    public String getEncodingType() {
        return encodingType;
    }
}
