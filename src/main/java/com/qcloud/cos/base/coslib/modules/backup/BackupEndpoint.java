package com.qcloud.cos.base.coslib.modules.backup;

import android.text.TextUtils;

import java.util.Objects;

public class BackupEndpoint {

    private String region;

    private String bucket;

    private String prefix;

    public BackupEndpoint(String region, String bucket, String prefix) {
        this.region = region;
        this.bucket = bucket;
        this.prefix = prefix;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BackupEndpoint that = (BackupEndpoint) o;
        return !(!region.equals(that.region) || !bucket.equals(that.bucket)
                || !prefix.equals(that.prefix));
    }

    @Override
    public int hashCode() {
        return Objects.hash(region, bucket, prefix);
    }

    public String getBucket() {
        return bucket;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getRegion() {
        return region;
    }

    public boolean isCompleteConfig() {
        return !TextUtils.isEmpty(region) && !TextUtils.isEmpty(bucket) && prefix != null;
    }

    @Override
    public String toString() {
        return "BackupEndpoint{" +
                "region='" + region + '\'' +
                ", bucket='" + bucket + '\'' +
                ", prefix='" + prefix + '\'' +
                '}';
    }
}
