/*
 * Decodes a function-invoke reply and reads the function's own return value out of it.
 * parseResponseBody keeps the Response from the body. isSuccess looks for a fixed phrase in
 * Result.retMsg. getUnzipResult strips one outer quote from each side of retMsg, unescapes the
 * inner quotes and parses the rest as an UnzipResponse with a code, a message and a target prefix.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.http.HttpResponse;
import com.tencent.qcloud.core.logger.QCloudLogger;

import java.io.IOException;

public class InvokeScfResult extends CloudApiResult {
    @SerializedName("Response")
    private Response response;

    public UnzipResponse getUnzipResult() {
        // Starts empty so that a missing response or result still passes through the trimming
        // below; Gson returns null when asked to parse an empty string.
        String retMsg = "";
        if (this.response != null && this.response.result != null) {
            retMsg = this.response.result.retMsg;
        }

        QCloudLogger.i("QCloudHttp", retMsg);
        int maxIndex = retMsg.length();
        int start = 0;
        // Example: if retMsg is "{\"code\":0}" including its outer quotes, start becomes 1 and
        // maxIndex becomes the length minus 1, leaving {\"code\":0}. The replace below then turns
        // each \" into a plain quote, so Gson reads {"code":0}.
        if (retMsg.startsWith("\"")) {
            start = 1;
        }

        if (retMsg.endsWith("\"")) {
            maxIndex = retMsg.length() - 1;
        }

        retMsg = retMsg.substring(start, maxIndex);
        Gson gson = new Gson();
        return gson.fromJson(retMsg.replace("\\\"", "\""), UnzipResponse.class);
    }

    public boolean isSuccess() {
        // True only when a Result is present and its retMsg contains the literal phrase Extract
        // and upload success anywhere in the text.
        return this.response != null && this.response.result != null
                && this.response.result.retMsg.contains("Extract and upload success");
    }

    @Override
    public void parseResponseBody(HttpResponse httpResponse)
            throws QCloudClientException, QCloudServiceException {
        try {
            String body = httpResponse.string();
            InvokeScfResult scfResult = new Gson().fromJson(body, InvokeScfResult.class);
            this.response = scfResult.response;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static class Response {
        @SerializedName("Result")
        public Result result;

        @SerializedName("ResCode")
        public int resCode;

        @SerializedName("ResMessage")
        public String resMessage;

        @SerializedName("RequestId")
        public String requestId;
    }

    public static class Result {
        @SerializedName("RetMsg")
        public String retMsg;

        @SerializedName("InvokeResult")
        public String invokeResult;

        @SerializedName("ErrMsg")
        public String errMsg;
    }

    public static class UnzipResponse {
        @SerializedName("data")
        public Data data;

        @SerializedName("code")
        public int code;

        @SerializedName("message")
        public String message;

        public class Data {
            @SerializedName("targetPrefix")
            public String targetPrefix;
        }
    }
}
