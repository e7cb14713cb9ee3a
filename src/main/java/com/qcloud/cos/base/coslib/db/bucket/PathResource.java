/*
 * Adds an object path to a CosResource location. An instance is built either from a combined
 * bucket-and-path string or from separate parts, with the owner taken from the current account.
 */
package com.qcloud.cos.base.coslib.db.bucket;

import app.bucket.ComponentHolder;

import f.d.a.a.l.util.TimeUtils;

public class PathResource extends CosResource {
    public String path;

    public PathResource(String region,
                        String bucket,
                        String path,
                        String appId,
                        String endpoint,
                        String ownerId) {
        super(region, bucket, appId, endpoint, ownerId);
        this.path = path;
    }

    public static PathResource parse(String region, String fullPath) {
        String bucket;
        String path;
        int idx = fullPath.indexOf('/');
        // Splits at the first '/' and keeps it on the path: bucket1/a/b.jpg becomes bucket bucket1
        // and path /a/b.jpg. With no slash, or with a leading one, the whole string becomes the
        // bucket and the path is empty, which getPathType reports as 0.
        if (idx > 0) {
            bucket = fullPath.substring(0, idx);
            path = fullPath.substring(idx);
        } else {
            bucket = fullPath;
            path = "";
        }
        return new PathResource(region, bucket, path, TimeUtils.nowUtc(), null, ComponentHolder.getInstance().getAccount().getUserId());
    }

    public static PathResource create(String region,
                                      String bucket,
                                      String path) {
        return new PathResource(region, bucket, path, TimeUtils.nowUtc(), null, ComponentHolder.getInstance().getAccount().getUserId());
    }

}
