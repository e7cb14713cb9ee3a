/*
 * Pairs an object key with a version id; the one-argument constructor sets versionId to an empty
 * string rather than leaving it null.
 */
package com.qcloud.cos.base.coslib.api.result;

public class COSFullKey {
    public String key;
    public String versionId;

    public COSFullKey(String key, String versionId) {
        this.key = key;
        this.versionId = versionId;
    }

    public COSFullKey(String key) {
        this.key = key;
        this.versionId = "";
    }
}
