/*
 * Pulls temporary credentials out of the CLS upload config reply, where they sit inside a JSON
 * string nested in the response. Several unexpected shapes end the parse quietly and leave
 * getCredentials returning null, so callers must check for null. An Error object in the nested
 * auth reply, or a read or JSON failure, throws a QCloudClientException.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI.model;

import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudAuthenticationException;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.http.HttpResponse;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCLSUploadConfigResult extends CloudApiResult {

    private SessionQCloudCredentials credentials;

    public SessionQCloudCredentials getCredentials() {
        return credentials;
    }

    @Override
    public void parseResponseBody(HttpResponse response)
            throws QCloudClientException, QCloudServiceException {

        // An unsuccessful HTTP response returns without reading the body, so credentials stay
        // null.
        if (!response.isSuccessful()) {
            return;
        }

        try {
            String json = response.string();

            JSONObject jsonObject = new JSONObject(json).optJSONObject("Response");
            if (jsonObject == null) {
                return;
            }

            // ResCode 为 0 表示成功
            if (jsonObject.optInt("ResCode") != 0) {
                return;
            }

            // Data 是一段 JSON 字符串，其中 auth 字段携带临时密钥
            String data = jsonObject.getString("Data");
            // Data must itself parse as a JSON object; a missing or malformed Data throws
            // JSONException.
            jsonObject = new JSONObject(data).optJSONObject("auth");
            if (jsonObject == null) {
                return;
            }

            JSONObject responseObject = jsonObject.getJSONObject("Response");
            JSONObject credentialsObject = responseObject.optJSONObject("Credentials");
            JSONObject errorObject = responseObject.optJSONObject("Error");
            // ExpiredTime comes from the nested Response and is 0 when absent; a missing Token,
            // TmpSecretId or TmpSecretKey becomes an empty string.
            long expiredTime = responseObject.optLong("ExpiredTime");
            if (credentialsObject != null) {
                String token = credentialsObject.optString("Token");
                String tmpSecretId = credentialsObject.optString("TmpSecretId");
                String tmpSecretKey = credentialsObject.optString("TmpSecretKey");
                credentials = new SessionQCloudCredentials(tmpSecretId, tmpSecretKey, token, expiredTime);
            } else if (errorObject != null) {
                // The catch below does not catch this exception, and its message contains the
                // whole auth object.
                throw new QCloudClientException(new QCloudAuthenticationException("get credentials error : " + jsonObject.toString()));
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
            throw new QCloudClientException(e);
        }
    }
}
