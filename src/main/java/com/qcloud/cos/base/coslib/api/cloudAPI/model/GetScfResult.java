/*
 * Holds the reply to a function lookup. parseResponseBody reads the HTTP body as a string, has
 * Gson build a throwaway GetScfResult from it, and copies that object's Response into this one.
 * isExist then reports whether the reply carried an Error object. An IOException while reading is
 * printed and rethrown as a client exception.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.http.HttpResponse;

import java.io.IOException;

public class GetScfResult extends CloudApiResult {
    @SerializedName("Response")
    public Response response;

    /**
     * Treats any reply without an Error object as the function existing. Needs a parsed response:
     * if no body was parsed, response is still null and this throws.
     */
    public boolean isExist() {
        return response.error == null;
    }

    @Override
    public void parseResponseBody(HttpResponse response)
            throws QCloudClientException, QCloudServiceException {
        try {
            String body = response.string();
            // The body's top-level Response member maps onto the field through its SerializedName
            // key; if the body has no such member, this.response is left null.
            GetScfResult scfResult = new Gson().fromJson(body, GetScfResult.class);
            this.response = scfResult.response;
        } catch (IOException e) {
            e.printStackTrace();
            throw new QCloudClientException(e);
        }
    }

    static class Error {
        @SerializedName("Code")
        public String code;
        @SerializedName("Message")
        public String message;
    }

    public static class Response {
        @SerializedName("RequestId")
        public String requestId;
        @SerializedName("ModTime")
        public String modTime;
        @SerializedName("Error")
        public Error error;
        @SerializedName("CodeError")
        public String codeError;
    }
}
