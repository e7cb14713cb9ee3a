/*
 * Runs the login screen through four routes: a permanent key checked against the repository, a
 * one-time token traded for console cookies, a pasted cookie string, or account details saved
 * directly. Network work runs on the application's background executor, and loading-indicator
 * changes are posted to the main thread through showLoadingAsync. The cookie routes end in
 * finishLogin, which hands uin, skey and the cookie JSON to the view. The key and saved-account
 * routes end in onLoginSuccess, which opens the main page. After each cookie login, a keep-alive
 * POST carrying the cookies is sent.
 */
package app.login;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.launch.LaunchState;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.http.HttpRequest;
import com.tencent.qcloud.core.http.HttpResult;
import com.tencent.qcloud.core.http.RequestBodySerializer;
import com.tencent.qcloud.router.core.QRouter;

import app.bucket.ComponentHolder;
import app.login.di.LoginComponentHolder;
import app.login2.LoginManager;
import cos.login.credential.model.CookieLoginKey;
import f.d.a.a.l.account.CurrentAccount;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenterImpl implements LoginPresenter {
    public LoginView view;
    LoginManager loginManager;
    /**
     * One-time token passed in at construction. When it is non-empty, start() exchanges it for
     * cookies, and finishLogin clears it so a later start() does not repeat the exchange.
     */
    private String loginToken;
    public LoginPresenterImpl(LoginView view, String token) {
        this.view=view;
        this.view.setPresenter(this);
        loginToken=token;
        loginManager = LoginComponentHolder.get().getLoginManager();
    }
    @Override
    public void start(){
        if (!TextUtils.isEmpty(loginToken)) {
            loginWithTokenAsync();
        }
    }

    @Override
    public void verifyKey(String secretId, String secretKey) {
        // Shown before the repository call and hidden at the end of the observer, whatever type
        // the result has.
        showLoadingAsync(true);
        // observeForever attaches no lifecycle owner, so the callback fires on each value the
        // returned LiveData emits, not only while a screen is active.
        ComponentHolder.getInstance().getRepository().verifyForeverKey(secretId, secretKey).observeForever(
                new Observer<ValueFactory<Boolean>>() {
                    @Override
                    public void onChanged(ValueFactory<Boolean> result) {
                        // A Wrapper result counts as a verified key: the key is stored with the
                        // login manager and the main page opens. A StringValue carries an error
                        // text instead. Any other type only hides the loading indicator.
                        if (result instanceof Wrapper) {
                            loginManager.loginWithKey(secretId, secretKey);
                            onLoginSuccess();
                        } else if (result instanceof StringValue) {
                            StringValue<Boolean> value = (StringValue<Boolean>) result;
                            // This one error value gets its own disabled-key message, and any
                            // other text is shown as it is.
                            if ("YunTiDisableForeverKey".equals(value.getValue())) {
                                view.showKeyDisabled();
                            } else {
                                view.showError(value.getValue());
                            }
                        }
                        showLoadingAsync(false);
                    }
                }
        );
    }

    @Override
    public void loginWithCredentials(String uin, String skey, String items) {
        // Splits the raw cookie string on a semicolon plus any following whitespace, so "uin=o1;
        // skey=s2" becomes ["uin=o1", "skey=s2"]. The uin and skey arguments are stored as given.
        final CookieLoginKey k = new CookieLoginKey(uin, skey, Arrays.asList(items.split(";\\s*")));
        CosApplication.getInstance().getExecutors().getBackgroundExecutor().execute(
                () -> {
                    // Runs off the main thread because completeLogin makes a blocking keep-alive
                    // request before it reports the credentials.
                    completeLogin(k);
                }
        );
    }

    @Override
    public void launchMiniProgram(Context context) {
        // Registers the app with WeChat under the given app id, then asks WeChat to open the
        // release build of the mini program at its outside-login page. No response is handled
        // here.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context.getApplicationContext(), "YOUR_WECHAT_APP_ID");
        wxapi.registerApp("YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req launchReq = new WXLaunchMiniProgram.Req();
        launchReq.userName = "YOUR_MINI_PROGRAM_ID";
        launchReq.path = "pages/login/login-from-outside/login-from-outside";
        launchReq.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        wxapi.sendReq(launchReq);
    }

    @Override
    public void saveAccount(String uin, String skey, String cookie, String clientId, String clientCode, String clientToken, String userOpenId) {
        // Both loading changes are only queued to the main thread, while loginWithDetails runs on
        // the calling thread between them.
        showLoadingAsync(true);
        loginManager.loginWithDetails(uin, skey, cookie, clientId, clientCode, clientToken, userOpenId);
        showLoadingAsync(false);
        onLoginSuccess();
    }
    /**
     * Trades the login token for console cookies by reading each Set-Cookie header. Only the
     * name=value part before the first semicolon is kept, and pairs that do not split into exactly
     * two parts are skipped. For "skey=abc; Path=/" the pair is "skey=abc", which gives skey
     * "abc". A later cookie with the same name replaces an earlier one. The method throws if uin
     * or skey is missing; otherwise it starts a keep-alive in the background and returns a key
     * holding the full header list.
     */
    private CookieLoginKey fetchCookies(String token) throws QCloudClientException {
        HttpResult<String> result = HttpHelper.executeRequest(buildVerifyTokenRequest(token));
        List<String> cookies = null;
        String skey = null;
        String uin = null;
        if (result != null && result.headers() != null) {
            cookies = result.headers().get("Set-Cookie");
            if (cookies != null) {
                for (String cookie : cookies) {
                    int semiColonIndex = cookie.indexOf(";");
                    String pair = semiColonIndex >= 0 ? cookie.substring(0, semiColonIndex) : cookie;
                    String[] divided = pair.split("=");
                    if (divided.length != 2) {
                        continue;
                    }
                    switch (divided[0]) {
                        case "skey":
                            skey = divided[1];
                            break;
                        case "uin":
                            uin = divided[1];
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        if (TextUtils.isEmpty(uin) || TextUtils.isEmpty(skey)) {
            throw new QCloudClientException("fetch Console credentials failed");
        }
        final CookieLoginKey k = new CookieLoginKey(uin, skey, cookies);
        CosApplication.getInstance().getExecutors().getBackgroundExecutor().execute(
                () -> keepSessionAsync(k)
        );
        return k;
    }
    private HttpRequest<String> buildKeepAliveRequest(CookieLoginKey k) {
        JSONObject object = new JSONObject();
        try {
            // Cookie items are joined with a bare semicolon into one JSON field. If put fails, the
            // body is sent without that field.
            object.put("cookie", TextUtils.join(";", k.getItems()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new HttpRequest.Builder<String>()
                .scheme("https")
                .host("cos-browser.example")
                .path("/cosbrowser/client/keepSkep")
                .method("POST")
                .addHeader("User-Agent", "COSBrowserAndroid")
                .body(RequestBodySerializer.string("application/json", object.toString()))
                .build();
    }
    /**
     * JSONObject.quote escapes and wraps the token, so a token ab"c is sent in the body as
     * "ab\"c".
     */
    private HttpRequest<String> buildVerifyTokenRequest(String token) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "verifyLoginToken");
        map.put("_from", "cosBrowserAndroid");
        return new HttpRequest.Builder<String>()
                .scheme("https")
                .host("weapp.example")
                .path("/login/ajax/")
                .method("POST")
                .body(RequestBodySerializer.string("application/json", String.format("{\"token\":%s}", JSONObject.quote(token))))
                .query(map)
                .build();
    }

    /**
     * Sends the joined cookies to the keep-alive endpoint. Any response whose body lacks the
     * substring "ok" counts as a failure, and the method throws with the body as the message.
     */
    private void keepSession(CookieLoginKey loginKey) throws QCloudClientException {
        HttpResult<String> result = HttpHelper.executeRequest(buildKeepAliveRequest(loginKey));
        String content = result.content();
        if (!content.contains("ok")) {
            throw new QCloudClientException(content);
        }
    }

    /**
     * Marks the privacy notice as accepted, navigates to the main page while finishing the host
     * activity, and starts the account session stamped with the current time in milliseconds.
     */
    private void onLoginSuccess() {
        LaunchState.getInstance().setPrivacyNoticeAccepted(true);
        openMainPage();
        CurrentAccount.getInstance().startSession(System.currentTimeMillis());
    }

    /**
     * Failures here are only printed, so they do not affect the token login result that
     * fetchCookies has already returned.
     */
    private void keepSessionAsync(CookieLoginKey loginKey) {
        try {
            keepSession(loginKey);
        } catch (QCloudClientException e) {
            e.printStackTrace();
        }
    }
    /**
     * If the keep-alive fails, finishLogin is skipped and the error is only printed, so the view
     * never receives credentials for that cookie string.
     */
    private void completeLogin(CookieLoginKey loginKey) {
        try {
            keepSession(loginKey);
            finishLogin(loginKey.getUin(), loginKey.getSkey(), loginKey.getItemsJson());
        } catch (QCloudClientException e) {
            e.printStackTrace();
        }
    }
    /**
     * Blocking token exchange, run from loginWithTokenAsync on the background executor. On failure
     * the loading indicator is hidden and the error is only printed; no message goes to the view.
     */
    private void loginWithToken() {
        try {
            showLoadingAsync(true);
            CookieLoginKey k = fetchCookies(loginToken);
            showLoadingAsync(false);
            finishLogin(k.getUin(), k.getSkey(), k.getItemsJson());
        } catch (QCloudClientException e) {
            e.printStackTrace();
            showLoadingAsync(false);
        }
    }

    private void setLoading(boolean visible) {
        view.loading(visible);
    }

    private void loginWithTokenAsync() {
        CosApplication.getInstance().getExecutors().getBackgroundExecutor().execute(() -> loginWithToken());
    }
    private void openMainPage() {
        QRouter.getInstance().build("/browser/main").finishSrc(view.getHostActivity()).navigation();
    }
    /**
     * Clearing the token first means a repeated start() will not exchange it again. The view
     * callback runs on whatever thread calls this, which is a background thread on both cookie
     * routes.
     */
    private void finishLogin(String uin, String skey, String cookie) {
        loginToken = null;
        view.onCredentialsReady(uin, skey, cookie);
    }
    /**
     * Posts the change to the main-thread executor so background methods can request it;
     * setLoading itself calls the view directly.
     */
    private void showLoadingAsync(boolean visible) {
        CosApplication.getInstance().getExecutors().mainThread().execute(() -> setLoading(visible));
    }


}
