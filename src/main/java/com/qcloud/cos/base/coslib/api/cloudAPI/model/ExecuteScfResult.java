/*
 * Maps the Invoke reply into a Response with result code, message and request id. It also holds a
 * Result with the function's error message, invoke result and return message.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.http.HttpResponse;

import java.io.IOException;

public class ExecuteScfResult extends CloudApiResult {

    @SerializedName("Response")
    public Response response;

    @Override
    public void parseResponseBody(HttpResponse response)
            throws QCloudClientException, QCloudServiceException {

        try {
            String json = response.string();

            Gson gson = new Gson();

            // Gson fills a fresh instance from the whole body, and only its Response is kept;
            // result stays null when the body has no Result object.
            this.response = gson.fromJson(json, ExecuteScfResult.class).response;

        } catch (IOException e) {
            // A failure to read the body becomes a QCloudServiceException.
            e.printStackTrace();
            throw new QCloudServiceException("parse get resource package response failed");
        }
    }

    public static class Response {
        @SerializedName("ResCode")
        public int resCode;
        @SerializedName("ResMessage")
        public String resMessage;
        @SerializedName("Result")
        public Result result;
        @SerializedName("RequestId")
        public String requestId;
    }

    /**
     * Int fields default to 0, and strings to null, when the reply leaves them out.
     */
    public static class Result {
        @SerializedName("ErrMsg")
        public String errMsg;
        @SerializedName("InvokeResult")
        public int invokeResult;
        @SerializedName("RetMsg")
        public String retMsg;
    }
}
