/*
 * Reads the backup configuration from a successful reply. It unwraps Response, checks ResCode,
 * parses the string in Data as a second JSON document and copies bucket, prefix and region from
 * that document's data object. A non-zero ResCode becomes a QCloudClientException carrying
 * ResMessage. JSON and read errors are rethrown wrapped in that same type. A failed HTTP status, a
 * missing Response or a missing data object leaves all three fields null and raises no error.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.http.HttpResponse;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBackupConfigResult extends CloudApiResult {
    private String bucket;
    private String prefix;

    public String getBucket() {
        return bucket;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getRegion() {
        return region;
    }

    private String region;

    @Override
    public void parseResponseBody(HttpResponse response) throws QCloudClientException, QCloudServiceException {
        if (response.isSuccessful()) {
            try {
                String response_str = response.string();
                JSONObject jsonObject = new JSONObject(response_str);
                JSONObject responseJson = jsonObject.optJSONObject("Response");
                if (responseJson != null) {
                    // optInt yields 0 when ResCode is absent, so a reply without it counts as
                    // success.
                    int resCode = responseJson.optInt("ResCode");
                    String resMessage = responseJson.optString("ResMessage");
                    if (resCode == 0) {
                        // "Data" holds a JSON document encoded as a string
                        String dateStr = responseJson.getString("Data");
                        JSONObject dataJson = new JSONObject(dateStr).optJSONObject("data");
                        if (dataJson != null) {
                            // getString throws when a key is missing, and that surfaces as the
                            // wrapped exception below. For example, a data object holding only
                            // bucket and prefix fails when region is read.
                            bucket = dataJson.getString("bucket");
                            prefix = dataJson.getString("prefix");
                            region = dataJson.getString("region");
                        }
                    } else {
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
