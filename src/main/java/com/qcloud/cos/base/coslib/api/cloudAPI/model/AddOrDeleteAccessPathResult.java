/*
 * Maps the reply of the add and delete access path calls into a Response. It holds the request id
 * and, when the service reports a failure, an Error with code and message.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.http.HttpResponse;

public class AddOrDeleteAccessPathResult extends CloudApiResult {

    @SerializedName("Response")
    public Response response;

    @Override
    public void parseResponseBody(HttpResponse response)
            throws QCloudClientException, QCloudServiceException {

        try {
            String json = response.string();
            Gson gson = new Gson();
            // Gson fills a fresh instance of this class from the whole body, and only its Response
            // is kept; error stays null when the body has no Error object.
            this.response = gson.fromJson(json, AddOrDeleteAccessPathResult.class).response;
        } catch (Exception e) {
            // Any failure here, including malformed JSON, is reported as a QCloudServiceException.
            e.printStackTrace();
            throw new QCloudServiceException("parse list access path response failed");
        }
    }

    public static class Response {
        @SerializedName("Error")
        public Error error;
        @SerializedName("RequestId")
        public String requestId;
    }

    public static class Error {
        @SerializedName("Code")
        public String code;
        @SerializedName("Message")
        public String message;
    }
}
