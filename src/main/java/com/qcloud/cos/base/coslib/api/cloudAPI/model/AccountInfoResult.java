/*
 * Turns the JSON body of the account info call into public fields. A service error is recorded in
 * code and message rather than thrown. Failures to read the body or parse the JSON become a
 * QCloudClientException.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.http.HttpResponse;
import com.tencent.qcloud.core.logger.QCloudLogger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoResult extends CloudApiResult {

    public String appid;
    public String uin;
    public String ownerUin;
    public int code;
    public String message;

    /**
     * Sets every field directly, for callers that build a result without parsing a response.
     */
    public AccountInfoResult(String appid, String uin, String ownerUin, int code, String message) {
        this.appid = appid;
        this.uin = uin;
        this.ownerUin = ownerUin;
        this.code = code;
        this.message = message;
    }

    public AccountInfoResult() {
    }

    @Override
    public void parseResponseBody(HttpResponse response)
            throws QCloudClientException, QCloudServiceException {
        try {
            String jsonString  = response.string();
            QCloudLogger.i("AccountInfoResult", jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            jsonObject = jsonObject.getJSONObject("Response");
            if (jsonObject.has("Error")) {
                jsonObject = jsonObject.getJSONObject("Error");
                // A service error is marked as code -1000 and keeps only the error's Message;
                // appid, uin and ownerUin stay unset.
                this.code = -1000;
                this.message = jsonObject.getString("Message");
            } else {
                // getString throws JSONException when AppId, Uin or OwnerUin is missing, and the
                // catch below turns that into a QCloudClientException.
                this.appid = jsonObject.getString("AppId");
                this.uin = jsonObject.getString("Uin");
                this.ownerUin = jsonObject.getString("OwnerUin");
                // Success is marked as code 200 with message "ok".
                this.code = 200;
                this.message = "ok";
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new QCloudClientException(e);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new QCloudClientException(e);
        }
    }
}
