/*
 * Parses the resource package list in two Gson passes. The first pass reads the body into this
 * class to get its Response. The second reads the JSON string in Response.dataStr into Data, which
 * splits packages into enabled and expired lists. Any failure while reading or parsing is reported
 * as a single QCloudServiceException with a fixed message. The HTTP status is not checked first.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.http.HttpResponse;

import java.util.List;

public class GetResourcePackageResult extends CloudApiResult {

    public static class Data {

        @SerializedName("total")
        public int total;

        @SerializedName("enablePackageList")
        public List<Package> enablePackages;

        @SerializedName("expirePackageList")
        public List<Package> expiredPackages;
    }

    /**
     * Envelope of the reply. data is set from dataStr in the second pass and stays null when
     * dataStr is null or empty.
     */
    public static class Response{

        @SerializedName("RequestId")
        public String requestId;
        @SerializedName("ResCode")
        public int resCode;
        @SerializedName("ResMessage")
        public String resMessage;
        @SerializedName("Data")
        public String dataStr;
        public Data data;
    }

    public static class Package {

        @SerializedName("tran_id")
        public String tranId;

        @SerializedName("resource_id")
        public String resourceId;

        @SerializedName("type")
        public String type;

        @SerializedName("pid")
        public String pid;

        @SerializedName("origin")
        public String origin;

        @SerializedName("source")
        public String source;

        @SerializedName("used")
        public double used;

        @SerializedName("total")
        public double total;

        @SerializedName("money")
        public double money;

        @SerializedName("create_time")
        public String createTime;

        @SerializedName("enable_time")
        public String enableTime;

        @SerializedName("expire_time")
        public String expireTime;

        @SerializedName("region")
        public String region;

        @SerializedName("zone_id")
        public long zoneId;

        @SerializedName("show_status")
        public int showStatus;

        /**
         * This field has no SerializedName, so Gson matches it by its field name; the constructor
         * leaves it false.
         */
        public boolean expired;

        /**
         * Sets every mapped field except zoneId and showStatus, which stay 0, and expired, which
         * stays false.
         */
        public Package(String tranId, String resourceId, String type, String pid
                , String origin, String source, double used, double total, double money
                , String createTime, String enableTime, String expireTime, String region) {
            this.tranId = tranId;
            this.resourceId = resourceId;
            this.type = type;
            this.pid = pid;
            this.origin = origin;
            this.source = source;
            this.used = used;
            this.total = total;
            this.money = money;
            this.createTime = createTime;
            this.enableTime = enableTime;
            this.expireTime = expireTime;
            this.region = region;
        }
    }

    @SerializedName("Response")
    public Response response;

    public GetResourcePackageResult(Response response) {
        this.response = response;
    }

    public GetResourcePackageResult() {
    }

    @Override
    public void parseResponseBody(HttpResponse response) throws QCloudClientException, QCloudServiceException {
        try {
            String response_str = response.string();
            // The parameter named response shadows the field, so this.response is required here.
            // An empty body makes Gson return null, and the .response dereference then fails into
            // the catch below.
            this.response= new Gson().fromJson(response_str, GetResourcePackageResult.class).response;

            // "Data" is a JSON document encoded as a string, parsed in a second pass
            if(this.response != null){
                if(!TextUtils.isEmpty(this.response.dataStr)){
                    // For example, a dataStr of {"total":2} gives total 2 and leaves both package
                    // lists null, because those keys are absent.
                    this.response.data = new Gson().fromJson(this.response.dataStr, Data.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every exception lands here, runtime ones included. The cause is printed but not
            // attached to the thrown exception.
            throw new QCloudServiceException("parse get resource package response failed");
        }
    }
}
