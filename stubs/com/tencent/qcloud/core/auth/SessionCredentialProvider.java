// Stand-in for the object-storage foundation's provider that fetches temporary keys from a URL (stubs/, see README).
package com.tencent.qcloud.core.auth;

import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.http.HttpRequest;
import com.tencent.qcloud.core.http.QCloudHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionCredentialProvider extends BasicLifecycleCredentialProvider {
    private final HttpRequest<String> request;

    public SessionCredentialProvider(HttpRequest<String> request) {
        this.request = request;
    }

    /** The response is JSON: {"credentials": {"tmpSecretId", "tmpSecretKey", "sessionToken"}, "startTime", "expiredTime"}. */
    @Override
    protected QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException {
        try {
            String body = QCloudHttpClient.getDefault().resolveRequest(request).executeNow().content();
            JSONObject json = new JSONObject(body);
            JSONObject credentials = json.getJSONObject("credentials");
            long now = System.currentTimeMillis() / 1000;
            return new SessionQCloudCredentials(credentials.getString("tmpSecretId"),
                    credentials.getString("tmpSecretKey"), credentials.optString("sessionToken", null),
                    json.optLong("startTime", now), json.getLong("expiredTime"));
        } catch (QCloudServiceException | JSONException e) {
            throw new QCloudClientException(e);
        }
    }
}
