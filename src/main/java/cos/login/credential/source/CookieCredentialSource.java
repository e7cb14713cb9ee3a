/*
 * Exchanges a cookie login (uin and skey) for temporary session credentials by POSTing to a
 * console endpoint. getCredentials builds the request, execute sends it synchronously on the
 * default QCloudHttpClient, and fetchFromConsole parses the JSON reply. Every failure becomes a
 * NeedLoginException, which is flagged as needing login only when the server answers with a
 * non-zero code.
 */
package cos.login.credential.source;

import com.qcloud.cos.base.ui.log.LogHelper;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.http.HttpRequest;
import com.tencent.qcloud.core.http.HttpResult;
import com.tencent.qcloud.core.http.QCloudHttpClient;
import com.tencent.qcloud.core.http.RequestBodySerializer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cos.login.credential.model.CookieLoginKey;

public class CookieCredentialSource implements CredentialSource {
    private CookieLoginKey cookieKey;
    public CookieCredentialSource(CookieLoginKey key) {
        this.cookieKey = key;
    }
    /**
     * A sending failure becomes an unflagged NeedLoginException, so the provider rethrows it
     * without logging out.
     */
    private SessionQCloudCredentials fetchFromConsole(CookieLoginKey key) throws NeedLoginException {
        HttpResult<String> httpResult = null;
        try {
            httpResult = execute(buildRequest(key));
        } catch (QCloudClientException e) {
            throw new NeedLoginException(e);
        }

        String jsonString = httpResult.content();
        LogHelper.info(this, "fetch credential from console key");
        try {
            JSONObject responseJson = new JSONObject(jsonString);
            int code = responseJson.getInt("code");
            String message = responseJson.getString("message");
            // Any non-zero code, whatever the message, marks the login as invalid.
            if(code != 0) {
                NeedLoginException exception = new NeedLoginException(message);
                exception.setNeedLogin(true);
                throw exception;
            }
            JSONObject data = responseJson.getJSONObject("data");
            long expiredTime = data.getLong("expiredTime");
            long startTime = data.getLong("startTime");
            JSONObject credentials = data.getJSONObject("credentials");
            String token = credentials.getString("sessionToken");
            String tmpSecretId = credentials.getString("tmpSecretId");
            String tmpSecretKey = credentials.getString("tmpSecretKey");
            // This reply also carries startTime, which is passed through along with expiredTime.
            return new SessionQCloudCredentials(tmpSecretId, tmpSecretKey, token, startTime, expiredTime);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new NeedLoginException(e.getMessage());
        }
    }

    private HttpRequest<String> buildRequest(CookieLoginKey loginKey) {
        final Map<String, String> queryParams = new HashMap<>();
        // The "_" value is the current time in milliseconds, so the query differs on each call.
        queryParams.put("_", String.valueOf(System.currentTimeMillis()));
        queryParams.put("from", "cos_android_app");
        // mc_gtk is derived from the skey, so the skey must be non-null or building the request
        // throws.
        queryParams.put("mc_gtk", String.valueOf(djb2Hash(loginKey.getSkey())));
        // The skey travels twice: raw in the Cookie header next to uin, and hashed in mc_gtk. The
        // body is an empty JSON object.
        return  new HttpRequest.Builder<String>()
                .scheme("https")
                .host("console-api.example")
                .path("/auth/cos_sts")
                .method("POST")
                .addHeader("Cookie", String.format("uin=%s; skey=%s", loginKey.getUin(), loginKey.getSkey()))
                .body(RequestBodySerializer.string("application/json", "{}"))
                .query(queryParams)
                .build();
    }

    /**
     * Wraps QCloudServiceException in QCloudClientException so that fetchFromConsole needs only
     * one catch for sending.
     */
    private HttpResult<String> execute(HttpRequest<String> request) throws QCloudClientException {
        QCloudHttpClient client = QCloudHttpClient.getDefault();
        HttpResult<String> httpResult = null;
        try {
            httpResult = client.resolveRequest(request).executeNow();
        } catch (QCloudServiceException e) {
            throw new QCloudClientException(e);
        }
        return httpResult;
    }

    /**
     * Starts at 5381 and for each char sets hash = hash * 33 + c, letting int overflow wrap, then
     * clears the sign bit. Example: "a" (97) gives 5381*33+97 = 177670, and an empty string gives
     * 5381.
     */
    private int  djb2Hash(String str) {
        int len = str.length();
        char[] char_array = new char[len];
        str.getChars(0, len, char_array, 0);
        int hash = 5381;

        for (int i = 0; i < char_array.length; i++) {
            hash += (hash << 5) + char_array[i];
        }

        return hash & 0x7fffffff;
    }

    @Override
    public SessionQCloudCredentials getCredentials() throws NeedLoginException {
       return fetchFromConsole(cookieKey);
    }


}
