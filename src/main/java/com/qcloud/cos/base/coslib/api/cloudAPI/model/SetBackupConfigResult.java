/*
 * Checks the reply to a backup configuration update. When the HTTP call succeeded and a Response
 * object is present, a non-zero ResCode raises a QCloudClientException with ResMessage. JSON and
 * read errors are wrapped in that same exception type. A failed HTTP status or a missing Response
 * passes without an error.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.http.HttpResponse;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetBackupConfigResult extends CloudApiResult{

    @Override
    public void parseResponseBody(HttpResponse response) throws QCloudClientException, QCloudServiceException {
        if (response.isSuccessful()) {
            try {
                String response_str = response.string();
                JSONObject jsonObject = new JSONObject(response_str);
                JSONObject responseJson = jsonObject.optJSONObject("Response");
                if (responseJson != null) {
                    // A missing ResCode reads as 0, so it counts as success.
                    int resCode = responseJson.optInt("ResCode");
                    String resMessage = responseJson.optString("ResMessage");
                    if (resCode != 0) {
                        throw new QCloudClientException(resMessage);
                    }

                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
                throw new QCloudClientException(e);
            }
        }
    }
}
