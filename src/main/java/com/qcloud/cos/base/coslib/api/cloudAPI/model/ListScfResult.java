/*
 * Decodes a function-listing reply into a Response that holds the total count and a list of
 * Function entries, each with id, name, namespace, runtime and add and modify times.
 * parseResponseBody reads the body, parses it with Gson into a temporary ListScfResult and keeps
 * its Response.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.http.HttpResponse;

import java.io.IOException;
import java.util.List;

public class ListScfResult extends CloudApiResult {
    @SerializedName("Response")
    public Response response;

    @Override
    public void parseResponseBody(HttpResponse response)
            throws QCloudClientException, QCloudServiceException {
        try {
            String body = response.string();
            ListScfResult listScfResult = new Gson().fromJson(body, ListScfResult.class);
            this.response = listScfResult.response;
        } catch (IOException e) {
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
        @SerializedName("TotalCount")
        public int totalCount;
        /**
         * Null when the reply has no Functions key; Gson does not substitute an empty list.
         */
        @SerializedName("Functions")
        public List<Function> functions;
    }

    public static class Function {
        @SerializedName("FunctionId")
        public String functionId;
        @SerializedName("FunctionName")
        public String functionName;
        @SerializedName("Namespace")
        public String namespace;
        @SerializedName("Runtime")
        public String runtime;
        @SerializedName("AddTime")
        public String addTime;
        @SerializedName("ModTime")
        public String modTime;
    }
}
