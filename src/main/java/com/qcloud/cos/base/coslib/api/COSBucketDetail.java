/*
 * Holds a bucket's required region and name, set by the constructor, plus optional ACL,
 * encryption, storage class, tags and a maz flag filled in later.
 */
package com.qcloud.cos.base.coslib.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class COSBucketDetail {
    @NonNull
    public String region;
    @NonNull
    public String bucket;
    @Nullable
    public String globalAcl;
    @Nullable
    public String serverEncrypt;
    @Nullable
    public String storageClass;
    @Nullable
    public List<String> tags;
    public boolean maz;

    public COSBucketDetail(String region, String bucket) {
        this.region = region;
        this.bucket = bucket;
    }
}
