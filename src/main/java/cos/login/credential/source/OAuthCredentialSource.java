/*
 * Exchanges an OAuth client token for temporary session credentials through a form POST.
 * getCredentials builds the request, execute sends it synchronously on the default
 * QCloudHttpClient, and fetchFromOAuth parses the reply. A successful reply may also carry a
 * renewed client token, which is written back to LoginManager before the credentials are returned.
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

import org.json.JSONException;
import org.json.JSONObject;

import app.login2.LoginManager;
import app.login.di.LoginComponentHolder;
import cos.login.credential.model.OAuthKey;

public class OAuthCredentialSource implements CredentialSource {
    private OAuthKey oauthKey;
    public OAuthCredentialSource(OAuthKey oauth) {
        this.oauthKey = oauth;
    }
    /**
     * Sending failures become an unflagged NeedLoginException, so the provider rethrows them
     * without logging out.
     */
    private SessionQCloudCredentials fetchFromOAuth(OAuthKey oAuthKey) throws NeedLoginException {
        HttpResult<String> httpResult = null;
        try {
            httpResult = execute(buildRequest(oAuthKey));
        } catch (QCloudClientException e) {
            throw new NeedLoginException(e);
        }

        String jsonString = httpResult.content();
        LogHelper.info(this, "fetch credential from oauth key");
        try {
            JSONObject responseJson = new JSONObject(jsonString);
            int code = responseJson.getInt("code");
            String message = responseJson.getString("message");
            if(code != 0) {
                NeedLoginException exception = new NeedLoginException(message);
                // Only codes -2 and -3 flag the exception as needing login. Other non-zero codes
                // fail this fetch but keep the account.
                if(code == -3 || code == -2) {
                    exception.setNeedLogin(true);
                }
                throw exception;
            }
            JSONObject data = responseJson.getJSONObject("data");
            long expiredTime = data.getLong("expiredTime");
            JSONObject credentials = data.getJSONObject("credentials");
            // Here the token field is named "token", whereas the cookie reply uses "sessionToken".
            String token = credentials.getString("token");
            String tmpSecretId = credentials.getString("tmpSecretId");
            String tmpSecretKey = credentials.getString("tmpSecretKey");

            // The LoginManager update runs before the result is built. If clientToken or
            // userOpenId is missing, the JSONException below makes the whole fetch fail.
            if(data.has("token")) {
                JSONObject tokenObject = data.getJSONObject("token");
                String clientToken = tokenObject.getString("clientToken");
                String userOpenId = tokenObject.getString("userOpenId");
                LoginManager loginManager = LoginComponentHolder.get().getLoginManager();
                loginManager.updateCredentials(clientToken, userOpenId);
            }

            return new SessionQCloudCredentials(tmpSecretId, tmpSecretKey, token, expiredTime);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new NeedLoginException(e.getMessage());
        }
    }

    private HttpRequest<String> buildRequest(OAuthKey oAuthKey) {
        // The timestamp sent is the current time in milliseconds when the request is built. The
        // other three values are inserted into the form text as they are.
        String formParams = String.format("clientId=%s&userOpenId=%s&clientToken=%s&timestamp=%s",
                oAuthKey.getClientId(),
                oAuthKey.getUserOpenId(),
                oAuthKey.getClientToken(),
                System.currentTimeMillis());
        return  new HttpRequest.Builder<String>()
                .scheme("https")
                .host("console-api.example")
                .path("/cosbrowser/api/oauth/credential")
                .method("POST")
                .addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
                .body(RequestBodySerializer.string("application/x-www-form-urlencoded;charset=utf-8", formParams))
                .build();
    }

    /**
     * Wraps QCloudServiceException in QCloudClientException so that fetchFromOAuth handles every
     * sending failure in one catch.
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


    @Override
    public SessionQCloudCredentials getCredentials() throws NeedLoginException {
        return fetchFromOAuth(oauthKey);
    }
}
