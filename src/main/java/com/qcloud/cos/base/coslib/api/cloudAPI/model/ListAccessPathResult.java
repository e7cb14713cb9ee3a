/*
 * Decodes a list of access paths and turns each entry into a PathResource. parseResponseBody keeps
 * the Response from the body. Path.convertPathEntity splits an access path at its first slash into
 * a bucket and a prefix, and pairs them with the entry's region.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.qcloud.cos.base.coslib.db.bucket.PathResource;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.http.HttpResponse;

import java.util.List;

public class ListAccessPathResult extends CloudApiResult {
    @SerializedName("Response")
    public Response response;

    @Override
    public void parseResponseBody(HttpResponse response)
            throws QCloudClientException, QCloudServiceException {
        try {
            String body = response.string();
            ListAccessPathResult pathResult = new Gson().fromJson(body, ListAccessPathResult.class);
            this.response = pathResult.response;
        } catch (Exception e) {
            e.printStackTrace();
            throw new QCloudServiceException("parse list access path response failed");
        }
    }

    public static class Response {
        @SerializedName("TotalCount")
        public int totalCount;

        @SerializedName("RequestId")
        public String requestId;

        @SerializedName("AccessPaths")
        public List<Path> paths;
    }

    public static class Path {
        @SerializedName("AccessPath")
        public String path;
        @SerializedName("CosRegion")
        public String region;

        public PathResource convertPathEntity() {
            String prefix;
            String bucket;
            int firstSlashIndex = path.indexOf('/');
            // Example: "mybucket/photos/a" gives bucket "mybucket" and prefix "/photos/a", keeping
            // the leading slash. A path with no slash, or one that starts with a slash (index 0),
            // is taken whole as the bucket with an empty prefix.
            if (firstSlashIndex > 0) {
                bucket = path.substring(0, firstSlashIndex);
                prefix = path.substring(firstSlashIndex);
            } else {
                bucket = path;
                prefix = "";
            }
            return PathResource.create(region, bucket, prefix);
        }
    }
}
