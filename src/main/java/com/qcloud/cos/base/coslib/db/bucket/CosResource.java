/*
 * Identifies a COS bucket location for an owner by region, bucket, app id and endpoint. The
 * factories take the owner from the account ComponentHolder currently returns. getPathType
 * classifies the location by the path that only the PathResource subclass carries.
 */
package com.qcloud.cos.base.coslib.db.bucket;

import app.bucket.ComponentHolder;

public class CosResource {
    public String ownerId; /// the user identifier
    public String region; /// the COS region
    public String bucket; /// the COS bucket identifier
    public String appId;
    public String endpoint;
    public boolean loaded = false;

    public CosResource(String region,
                       String bucket,
                       String appId,
                       String endpoint,
                       String ownerId) {
        this.region = region;
        this.bucket = bucket;
        this.appId = appId;
        this.endpoint = endpoint;
        this.ownerId = ownerId;
    }

    public static CosResource create(String region, String bucket, String appId, String endpoint) {
        return new CosResource(region, bucket, appId, endpoint, ComponentHolder.getInstance().getAccount().getUserId());
    }

    public static CosResource createEmpty() {
        // Every location field is an empty string rather than null.
        return new CosResource("", "", "", "", ComponentHolder.getInstance().getAccount().getUserId());
    }

    //0 bucket root， 1 folder， 2 object
    public int getPathType() {
        // A plain CosResource has no path and is classified like a bucket root. For a
        // PathResource, '' or '/' gives 0, 'photos/' gives 1 and 'photos/a.jpg' gives 2.
        if (this instanceof PathResource) {
            PathResource pathResource = (PathResource) this;
            if (pathResource.path.length() == 0 || "/".equals(pathResource.path)) {
                return 0;
            }
            if (pathResource.path.endsWith("/")) {
                return 1;
            } else {
                return 2;
            }
        }
        return 0;
    }

}
