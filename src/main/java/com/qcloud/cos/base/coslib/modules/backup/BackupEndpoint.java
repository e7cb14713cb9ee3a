/*
 * Names a backup destination by the region, bucket and prefix held in BrowserEndpoint.
 */
package com.qcloud.cos.base.coslib.modules.backup;

import android.text.TextUtils;

import app.cos.lib.core.BrowserEndpoint;

public class BackupEndpoint extends BrowserEndpoint {

    public BackupEndpoint(String region, String bucket, String prefix) {
        super(region, bucket, prefix);
    }

    /**
     * Region and bucket must be non-empty, while an empty prefix still counts as complete; only a
     * null prefix fails.
     */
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
