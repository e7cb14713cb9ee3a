/*
 * Decodes a user-listing reply and exposes its sub-account entries. parseResponseBody parses the
 * body straight into the nested Response type. That type's Response key holds a SubAccounts object
 * with a Data list of SubAccountInfo, and getSubAccountInfos walks that chain.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.http.HttpResponse;

import java.io.IOException;
import java.util.List;

public class ListUsersResult extends CloudApiResult {
    private Response mResponse;

    public List<SubAccountInfo> getSubAccountInfos() {
        // Returns null rather than an empty list when nothing was parsed or the reply had no
        // Response member. A Response present without Data also yields null.
        if (mResponse != null && mResponse.subAccounts != null) {
            return mResponse.subAccounts.accountInfos;
        }
        return null;
    }

    @Override
    public void parseResponseBody(HttpResponse response)
            throws QCloudClientException, QCloudServiceException {
        try {
            String body = response.string();
            // The body is parsed into the inner Response type directly, so its Response key lands
            // in subAccounts and mResponse itself needs no annotation.
            mResponse = new Gson().fromJson(body, Response.class);
        } catch (IOException e) {
            throw new QCloudServiceException(e.getMessage());
        }
    }

    static class Response {
        @SerializedName("Response")
        SubAccounts subAccounts;
    }

    public static class SubAccounts {
        @SerializedName("Data")
        List<SubAccountInfo> accountInfos;
    }

    public static class SubAccountInfo {
        @SerializedName("Uid")
        public String uid;
        @SerializedName("Uin")
        public String uin;
        @SerializedName("Name")
        public String name;
        @SerializedName("Remark")
        public String remark;
        @SerializedName("ConsoleLogin")
        public String consoleLogin;
        @SerializedName("Email")
        public String email;
        @SerializedName("CountryCode")
        public String countryCode;
        @SerializedName("PhoneNum")
        public String phoneNum;
    }
}
