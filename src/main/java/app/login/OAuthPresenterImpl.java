/*
 * Runs a two-step OAuth login against the browser backend and reports each stage to the view.
 * start() runs a handshake on the background executor that sets clientId and clientCode. It then
 * builds the console authorize URL with those values in its redirect and passes the URL to the
 * view. authorize() later posts the same pair to the check endpoint, which returns clientToken and
 * userOpenId. If all four values are non-empty, the view gets them as the login result; otherwise
 * it gets an empty error. The check reads the fields the handshake wrote, so the handshake must
 * complete first.
 */
package app.login;

import android.text.TextUtils;

import com.qcloud.cos.base.ui.CosApplication;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.http.HttpRequest;
import com.tencent.qcloud.core.http.RequestBodySerializer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthPresenterImpl implements OAuthPresenter {
    /**
     * clientId and clientCode are written by the handshake, and clientToken and userOpenId by the
     * check. All four are written on background threads and read by callbacks posted to the main
     * thread.
     */
    private String clientId;
    private String clientCode;
    private String clientToken;
    private String userOpenId;

    public OAuthView view;
    public OAuthPresenterImpl(OAuthView view) {
        this.view=view;
        this.view.setPresenter(this);
    }
    @Override
    public void start(){
        CosApplication.getInstance().getExecutors().getBackgroundExecutor().execute(() -> loadAuthorizeUrl());
    }

    @Override
    public void authorize() {
        // fetch the client token in the background
        CosApplication.getInstance().getExecutors().getBackgroundExecutor().execute(() -> initOAuth());
    }

    private void showLoading(boolean visible) {
        view.loading(visible);
    }
    private void showLoadingAsync(boolean visible) {
        CosApplication.getInstance().getExecutors().mainThread().execute(() -> showLoading(visible));
    }
    private String buildAuthorizeUrl() throws QCloudClientException {
        String encoded = String.format("https://cos-browser.example/cosbrowser/oauth.html?client_id=%s&client_code=%s&from=android", clientId, clientCode);
        try {
            return "https://cloud-console.example/open/authorize?scope=login&app_id=YOUR_APP_ID&redirect_url=" + URLEncoder.encode(encoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new QCloudClientException(e);
        }
    }
    /**
     * The header and the body media type both name the same form content type.
     */
    private HttpRequest<String> buildCheckRequest(String loginID, String loginCode) {
        String form = String.format("clientId=%s&clientCode=%s", loginID, loginCode);
        return new HttpRequest.Builder<String>()
                .scheme("https")
                .host("cos-browser.example")
                .path("/cosbrowser/api/oauth/check")
                .method("POST")
                .addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
                .body(RequestBodySerializer.string("application/x-www-form-urlencoded;charset=utf-8", form))
                .build();
    }
    /**
     * Parses a {code, message, data} response. A non-zero code throws with the server message. A
     * JSON parse error is only printed and leaves clientToken and userOpenId as they were, and
     * initOAuth then reports unauthorized if they are still empty.
     */
    private void fetchClientToken() throws QCloudClientException {
        HttpRequest<String> request = buildCheckRequest(clientId, clientCode);
        String result = HttpHelper.executeRequest(request).content();
        try {
            JSONObject jsonResult = new JSONObject(result);
            int code = jsonResult.getInt("code");
            String message = jsonResult.getString("message");
            if (code != 0) {
                throw new QCloudClientException(message);
            }
            JSONObject data = jsonResult.getJSONObject("data");

            // extract credentials
            clientToken = data.getString("clientToken");
            userOpenId = data.getString("userOpenId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Uses the same response shape as the check: code 0 is required, and data supplies clientId
     * and clientCode. A JSON error is only printed and leaves both fields unchanged.
     */
    private void fetchClientInfo() throws QCloudClientException {
        HttpRequest<String> request = buildHandshakeRequest();
        String result = HttpHelper.executeRequest(request).content();
        try {
            JSONObject jsonResult = new JSONObject(result);
            int code = jsonResult.getInt("code");
            String message = jsonResult.getString("message");
            if (code != 0) {
                throw new QCloudClientException(message);
            }
            JSONObject data = jsonResult.getJSONObject("data");

            // extract credentials
            clientId = data.getString("clientId");
            clientCode = data.getString("clientCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private HttpRequest<String> buildHandshakeRequest() {
        return new HttpRequest.Builder<String>()
                .scheme("https")
                .host("cos-browser.example")
                .path("/cosbrowser/api/oauth/handshake")
                .method("GET")
                .build();
    }
    /**
     * Loading is hidden on both the success and the error path. All four values must be non-empty,
     * so a check that succeeds after a failed handshake still ends in showUnauthorized.
     */
    private void initOAuth() {
        try {
            showLoadingAsync(true);
            fetchClientToken();
            showLoadingAsync(false);
            if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientCode)
                    || TextUtils.isEmpty(clientToken) || TextUtils.isEmpty(userOpenId)) {
                CosApplication.getInstance().getExecutors().mainThread().execute(() -> showUnauthorized());
            } else {
                CosApplication.getInstance().getExecutors().mainThread().execute(() -> showLoginResult());
            }
        } catch (QCloudClientException e) {
            e.printStackTrace();
            showLoadingAsync(false);
            CosApplication.getInstance().getExecutors().mainThread().execute(() -> showCheckError(e));
        }
    }
    private void openAuthorizeUrl(String url) {
        view.showAuthorizeUrl(url);
    }
    private void showHandshakeError(QCloudClientException e) {
        view.showError(e.getMessage());
    }
    private void showUnauthorized() {
        // The empty message marks the case where the check finished without a complete set of
        // credentials.
        view.showError("");
    }
    private void showLoginResult() {
        view.showLoginResult(clientId, clientCode, clientToken, userOpenId);
    }
    private void showCheckError(QCloudClientException e) {
        view.showError(e.getMessage());
    }
    /**
     * Any network or service error from the handshake, or an encoding failure while building the
     * URL, is sent to the view as a handshake error on the main thread.
     */
    private void loadAuthorizeUrl() {
        try {
            fetchClientInfo();
            String authorizeUrl = buildAuthorizeUrl();
            CosApplication.getInstance().getExecutors().mainThread().execute(() -> openAuthorizeUrl(authorizeUrl));
        } catch (QCloudClientException e) {
            e.printStackTrace();
            CosApplication.getInstance().getExecutors().mainThread().execute(() -> showHandshakeError(e));
        }
    }

}
