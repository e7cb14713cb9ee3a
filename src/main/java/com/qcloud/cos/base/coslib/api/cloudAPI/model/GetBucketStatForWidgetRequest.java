/*
 * Request for one bucket's widget statistics. The constructor adds OP bucketStatForWidget and a
 * Params value: the URL-encoded JSON of the bucket name and the session credentials.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBucketStatForWidgetRequest extends CloudApiRequest{
    public GetBucketStatForWidgetRequest(String bucket, SessionQCloudCredentials credentials){
        // buildParams is not overridden here. The base entries are added first, and the widget
        // entries after them.
        super.buildParams();
        params.put("OP", "bucketStatForWidget");

        String param;
        JSONObject paramJson = new JSONObject();
        try {
            // The dotted name is one flat key, not a nested path.
            paramJson.put("Dimensions.0.bucket", bucket);
            JSONObject authJson = new JSONObject();
            authJson.put("ak", credentials.getSecretId());
            authJson.put("sk", credentials.getSecretKey());
            // The auth object holds the credentials' id as ak, the key as sk and the session
            // token.
            authJson.put("token", credentials.getToken());
            paramJson.put("Auth", authJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param = paramJson.toString();

        try {
            // For bucket b, the opening {"Dimensions.0.bucket":"b" encodes to
            // %7B%22Dimensions.0.bucket%22%3A%22b%22. If encoding failed, the raw JSON would be
            // sent instead.
            param = URLEncoder.encode(param, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        params.put("Params", param);
    }
    @Override
    public String getAction() {
        return "IAPI";
    }

    @Override
    public String getHost() {
        return "cosbrowser.tencentcloudapi.com";
    }

    @Override
    public String getVersion() {
        return "2018-06-22";
    }
}
