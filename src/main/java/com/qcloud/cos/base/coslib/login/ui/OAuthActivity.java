/*
 * Hosts an authorization page in a WebView and hands the resulting client credentials back to the
 * caller as an activity result. The caller passes uin, sKey and cookie extras, and uin and sKey
 * are written as cookies for the web domain before the presenter starts. The presenter then drives
 * the screen through showAuthorizeUrl, loading and showError. The page signals success by calling
 * authorizationSuccess through the CosOAuth script bridge. showLoginResult is the only path that
 * returns RESULT_OK; every other exit goes through onBackPressed with RESULT_CANCELED.
 */
package com.qcloud.cos.base.coslib.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.qcloud.cos.base.ui.BaseActivity;
import com.qcloud.cos.base.ui.dialog.MessageDialog;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;
import com.qcloud.cos.base.ui.util.ExceptionUtils;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;

import com.qcloud.cos.base.ui.R;
import app.login.OAuthPresenter;
import app.login.OAuthPresenterImpl;
import app.login.OAuthView;
import app.util.MessageUtils;

public class OAuthActivity extends BaseActivity implements OAuthView {

    private WebView webView;

    /**
     * Created near the end of onCreate, so it stays null when onCreate returns early; loading
     * checks for that.
     */
    private MessageDialog loadingFragment;

    /**
     * Assigned only through setPresenter; onCreate calls start on it right after building
     * OAuthPresenterImpl with this view.
     */
    private OAuthPresenter presenter;

    /**
     * Taken from the launching intent and only handed back unchanged in showLoginResult.
     */
    private String cookie;

    private String uin;

    private String sKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating a layout that holds a WebView can throw when the device has no usable WebView
        // provider; ExceptionUtils.shouldRethrow picks which failures still propagate, and the
        // rest cancel the activity with a toast.
        try {
            setContentView(R.layout.activity_oauth);
        } catch (Throwable t) {
            if (ExceptionUtils.shouldRethrow(t)) {
                throw t;
            } else {
                MessageUtils.showMessage(this, "No WebView installed", Toast.LENGTH_SHORT);
                onBackPressed();
                return;
            }
        }

        SimpleToolbar toolbar = findViewById(R.id.act_tb);
        toolbar.setOnBackClickListener(new SimpleToolbar.OnBackClickListener() {
            @Override
            public void onBack() {
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        // Without extras there are no credentials to set as cookies, so the activity cancels at
        // once.
        if (intent.getExtras() == null) {
            onBackPressed();
            return;
        }
        // A missing key gives null here, and String.format in syncCookies then writes the text
        // null as the cookie value.
        uin = intent.getExtras().getString("uin");
        sKey = intent.getExtras().getString("sKey");
        cookie = intent.getExtras().getString("cookie");

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page script reaches authorizationSuccess as CosOAuth.authorizationSuccess(); this needs
        // the JavaScript setting enabled on the line above.
        webView.addJavascriptInterface(this, "CosOAuth");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Runs on every progress update from 65 up, so the hiding script can be injected
                // more than once for one page; earlier updates are skipped.
                if (newProgress >= 65) {
                    hideUnneededElements(view);
                }
            }
        });
        // Cookies are set before the presenter starts, so any page it loads through
        // showAuthorizeUrl already carries uin and skey.
        syncCookies(".cloud.tencent.com", uin, sKey);

        loadingFragment = new MessageDialog();
        new OAuthPresenterImpl(this);
        presenter.start();
    }

    @Override
    protected void onPause() {
        // Passing 0 for both animations turns off the transition when the activity leaves the
        // foreground.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Does not call super; every cancel path, including the early exits in onCreate and
        // showError, ends here with RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void setPresenter(OAuthPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Page script calls this on a WebView background thread rather than the main thread, so
     * presenter.authorize runs on that thread too.
     */
    @JavascriptInterface
    public void authorizationSuccess() {
        presenter.authorize();
    }

    @Override
    public void showAuthorizeUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void showError(String message) {
        // An empty or null message skips the toast but still cancels the activity.
        if (!TextUtils.isEmpty(message)) {
            MessageUtils.showMessage(this, message, Toast.LENGTH_SHORT);
        }
        onBackPressed();
    }

    @Override
    public void loading(boolean loading) {
        if (loadingFragment == null) {
            return;
        }
        // The shared tag oauth lets dismiss find the same dialog instance that show added.
        if (loading) {
            DialogFragmentUtils.show(getSupportFragmentManager(), "oauth", loadingFragment);
        } else {
            DialogFragmentUtils.dismiss(getSupportFragmentManager(), "oauth", loadingFragment);
        }
    }

    private void hideUnneededElements(WebView webView) {
        StringBuilder buffer = new StringBuilder();
        // The first load defines hiddenView in the page through a javascript: URL and
        // evaluateJavascript then calls it; the added style hides the account-switch control and
        // the top bar by their CSS classes.
        buffer.append("javascript:function hiddenView() {");
        buffer.append("var style = document.createElement('style'); ");
        buffer.append("style.innerHTML = '.J-switchAccount {display:none;} .au-topbar {display:none;}';");
        buffer.append(" document.head.appendChild(style);");
        buffer.append("}");
        String hiddenViewFunction = buffer.toString();
        webView.loadUrl(hiddenViewFunction);

        webView.evaluateJavascript("javascript:hiddenView()", null);
    }

    private void syncCookies(String domain, String uin, String sKey) {
        // createInstance has to run before CookieSyncManager.getInstance, which the else branch
        // below uses on older releases.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(domain, String.format("uin=%s", uin));
        cookieManager.setCookie(domain, String.format("skey=%s", sKey));
        // From API 22 flush persists the cookies; older releases persist them through
        // CookieSyncManager.sync instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            cookieManager.flush();
        } else {
            CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
            cookieSyncManager.sync();
        }
    }

    @Override
    public void showLoginResult(String clientId, String clientCode, String clientToken, String userOpenId) {
        // Returns the original uin, sKey and cookie together with the four client values in one
        // intent, so the caller gets both sets at once.
        Intent intent = new Intent();
        intent.putExtra("uin", uin);
        intent.putExtra("sKey", sKey);
        intent.putExtra("cookie", cookie);

        intent.putExtra("clientId", clientId);
        intent.putExtra("clientCode", clientCode);
        intent.putExtra("clientToken", clientToken);
        intent.putExtra("userOpenId", userOpenId);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
