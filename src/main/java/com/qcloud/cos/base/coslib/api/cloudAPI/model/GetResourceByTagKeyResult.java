/*
 * Maps the DescribeResourcesByTags reply into a Response. It holds paging counts, the matched rows
 * with resource id and region, and an Error when the service reports one.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.http.HttpResponse;

import java.util.List;

public class GetResourceByTagKeyResult extends CloudApiResult {

    @SerializedName("Response")
    public Response response;

    @Override
    public void parseResponseBody(HttpResponse response)
            throws QCloudClientException, QCloudServiceException {

        try {
            String json = response.string();

            Gson gson = new Gson();

            // Gson fills a fresh instance from the whole body, and only its Response is kept; rows
            // and error stay null when absent, and the counts default to 0.
            this.response = gson.fromJson(json, GetResourceByTagKeyResult.class).response;

        } catch (Exception e) {
            // Any failure here, including malformed JSON, becomes a QCloudServiceException.
            e.printStackTrace();
            throw new QCloudServiceException("parse get resource by tag key response failed");
        }
    }

    public static class Response {
        @SerializedName("Error")
        public Error error;
        @SerializedName("RequestId")
        public String requestId;
        @SerializedName("Rows")
        public List<Row> rows;
        @SerializedName("TotalCount")
        public int totalCount;
        @SerializedName("Offset")
        public int offset;
        @SerializedName("Limit")
        public int limit;
    }

    /**
     * Each row names one matched resource and its region.
     */
    public static class Row {
        @SerializedName("ResourceId")
        public String resourceId;
        @SerializedName("ResourceRegion")
        public String resourceRegion;
    }

    public static class Error {
        @SerializedName("Code")
        public String code;
        @SerializedName("Message")
        public String message;
    }

}
