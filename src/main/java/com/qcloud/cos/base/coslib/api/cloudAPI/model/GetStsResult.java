/*
 * Parses the token reply. parseResponseBody reads the body, decodes it with Gson into a temporary
 * GetStsResult and keeps its Response. That Response's Credentials carry the temporary secret id,
 * key and session token, next to an expiry time.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.http.HttpResponse;

import java.io.IOException;

public class GetStsResult extends CloudApiResult {
    @SerializedName("Response")
    public Response response;

    @Override
    public void parseResponseBody(HttpResponse response)
            throws QCloudClientException, QCloudServiceException {
        try {
            String body = response.string();
            GetStsResult stsResult = new Gson().fromJson(body, GetStsResult.class);
            // Only the nested Response is copied. If the body has no Response member, this field
            // becomes null, so callers must check it before reading credentials.
            this.response = stsResult.response;
        } catch (IOException e) {
            // A read failure is rethrown as a client exception.
            throw new QCloudClientException(e);
        }
    }

    public static class Response {
        /**
         * Gson leaves a primitive at 0 when its key is absent, so a zero here means the reply gave
         * no expiry.
         */
        @SerializedName("ExpiredTime")
        public long expiredTime;
        @SerializedName("Credentials")
        public Credentials credentials;
        @SerializedName("RequestId")
        public String requestId;
        @SerializedName("ResCode")
        public int resCode;
        @SerializedName("ResMessage")
        public String resMessage;
    }

    public static class Credentials {
        @SerializedName("Token")
        public String token;
        @SerializedName("TmpSecretId")
        public String tmpSecretId;
        @SerializedName("TmpSecretKey")
        public String tmpSecretKey;
    }
}
