/*
 * Maps the CreateFunction reply into a Response with the request id, result code and result
 * message.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.http.HttpResponse;

import java.io.IOException;

public class CreateScfResult extends CloudApiResult {

    @SerializedName("Response")
    public Response response;

    @Override
    public void parseResponseBody(HttpResponse response)
            throws QCloudClientException, QCloudServiceException {

        try {
            String json = response.string();

            Gson gson = new Gson();

            // Gson fills a fresh instance from the whole body, and only its Response is kept; a
            // missing ResCode leaves 0 and missing strings stay null.
            this.response = gson.fromJson(json, CreateScfResult.class).response;

        } catch (IOException e) {
            // A failure to read the body is reported as a QCloudServiceException.
            e.printStackTrace();
            throw new QCloudServiceException("parse get resource package response failed");
        }
    }

    public static class Response {
        @SerializedName("RequestId")
        public String requestId;
        @SerializedName("ResCode")
        public int resCode;
        @SerializedName("ResMessage")
        public String resMessage;
    }
}
