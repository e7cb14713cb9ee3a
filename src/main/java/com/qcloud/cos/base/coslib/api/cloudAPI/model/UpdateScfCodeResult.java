/*
 * Decodes a code-update reply and keeps only its RequestId. parseResponseBody reads the body,
 * parses it with Gson into a temporary UpdateScfCodeResult and copies the nested Response.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.http.HttpResponse;

import java.io.IOException;

public class UpdateScfCodeResult extends CloudApiResult {
    @SerializedName("Response")
    public Response response;

    @Override
    public void parseResponseBody(HttpResponse response)
            throws QCloudClientException, QCloudServiceException {
        try {
            String body = response.string();
            UpdateScfCodeResult updateResult = new Gson().fromJson(body, UpdateScfCodeResult.class);
            this.response = updateResult.response;
        } catch (IOException e) {
            e.printStackTrace();
            throw new QCloudServiceException("parse get resource package response failed");
        }
    }

    public static class Response {
        @SerializedName("RequestId")
        public String requestId;
    }
}
