/*
 * Hosts a login page in a WebView and returns the signed-in session to the calling activity.
 * onCreate sets up the toolbar, which then builds the WebView and loads the console address. Once
 * page loading passes 30 percent, a script runs once: it adds a style that hides some links and
 * clicks a mail icon. When a page finishes at exactly the console address, its cookies are parsed.
 * If both uin and skey are present, they go back with the raw cookie string in a RESULT_OK intent,
 * and the activity closes.
 */
package com.qcloud.cos.base.coslib.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.base.ui.util.ExceptionUtils;

import com.qcloud.cos.base.ui.R;
import app.util.MessageUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class WebViewActivity extends Activity {

    private WebView webView;

    /**
     * These rules fill the template's %s. The template wraps them in a single-quoted JavaScript
     * string, so they must contain no single quote.
     */
    private String hideCss = "a.J-link {display:none;} a.J-subAccountLogin {display:none;} a.J-btnSwitchLoginType {display:none;} a.J-backToLogin {display:none;}";

    private String injectScriptTemplate = "var style = document.createElement('style'); style.innerHTML = '%s'; document.head.appendChild(style); $('.clg-icon-mail').click(); ";

    private String consoleUrl = "https://console.cloud.tencent.com/";

    /**
     * Set once and never reset, so the injection runs only once per activity, even though progress
     * callbacks keep firing for every later page.
     */
    private boolean scriptInjected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setupToolbar();
    }

    private void setupToolbar() {
        SimpleToolbar toolbar = findViewById(R.id.act_tb);
        toolbar.setOnBackClickListener(new SimpleToolbar.OnBackClickListener() {
            @Override
            public void onBack() {
                WebViewActivity.this.finish();
            }
        });

        // The WebView is built only after the back listener is in place.
        setupWebView();
    }

    private void setupWebView() {
        ConstraintLayout layout = (ConstraintLayout) findViewById(R.id.cl);
        ConstraintLayout.LayoutParams para = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        );

        para.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        para.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;

        // Building a WebView can throw when no WebView provider is present. ExceptionUtils decides
        // which throwables propagate; any other ends the activity with a short message, and the
        // return skips all setup below.
        try {
            webView = new WebView(this.getApplicationContext());
            layout.addView(webView, para);
        } catch (Throwable t) {
            if (ExceptionUtils.shouldRethrow(t)) {
                throw t;
            } else {
                MessageUtils.showMessage(this, "No WebView installed", Toast.LENGTH_SHORT);
                finish();
                return;
            }
        }
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At a progress of 20, nothing happens. The first callback above 30, for example
                // 35, injects the script and sets the flag.
                if (newProgress > 30 && !scriptInjected) {
                    StringBuilder js = new StringBuilder();
                    // The first javascript: load only defines modifyText with the formatted style
                    // script as its body. The second load calls it.
                    js.append("javascript:");
                    js.append("function modifyText() {");
                    String injectJs = String.format(injectScriptTemplate, hideCss);
                    js.append(injectJs);
                    js.append("}");
                    String script = js.toString();
                    webView.loadUrl(script);
                    webView.loadUrl("javascript:modifyText()");
                    scriptInjected = true;
                }
            }
        });

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                CookieManager cookieManager = CookieManager.getInstance();
                String cookieString = cookieManager.getCookie(url);
                // Only this exact string, trailing slash included, triggers extraction. Any other
                // finished URL is ignored here.
                if (url.equals(consoleUrl)) {
                    String uin = null;
                    String sKey = null;
                    Map<String, String> cookies = parseCookies(cookieString);
                    if (cookies != null) {
                        for (Map.Entry<String, String> entry : cookies.entrySet()) {
                            String key = entry.getKey();
                            String value = entry.getValue();
                            // A value such as "o12345" becomes "12345". A value without the
                            // leading "o" is kept as is.
                            if (key.equals("uin")) {
                                // remove leading prefix "o"
                                uin = value.startsWith("o") ? value.substring(1) : value;
                            } else if (key.equals("skey")) {
                                sKey = value;
                            }
                            // The check runs inside the loop, so the activity finishes as soon as
                            // both keys have been seen, and later cookies are not read.
                            if (uin != null && sKey != null) {
                                view.destroy();
                                Intent intent = new Intent();
                                intent.putExtra("uin", uin);
                                intent.putExtra("sKey", sKey);
                                intent.putExtra("cookie", cookieString);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                                return;
                            }
                        }
                    }
                    // This is reached only at the console URL when the cookies lacked uin or skey,
                    // or when there were none.
                    super.onPageFinished(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this same WebView instead of being passed to
                // another app.
                webView.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(consoleUrl);
    }

    /**
     * Returns null for a null or empty string. Otherwise it splits on ";" and cuts each trimmed
     * piece at its first "=". For "a=1; b=x=y; c=", the map holds a→1 and b→x=y; c is dropped
     * because its value is empty, and a piece like "=v" is dropped because its key is empty. A
     * repeated key keeps its first position but takes the later value.
     */
    private Map<String, String> parseCookies(String cookieString) {
        if (TextUtils.isEmpty(cookieString)) {
            return null;
        }
        String[] cookiePairs = cookieString.split(";", -1);
        Map<String, String> pairs = new LinkedHashMap<>(10);
        for (String c : cookiePairs) {
            // A piece of only spaces passes this check, but after trimming it has no "=", so it is
            // skipped below.
            if (TextUtils.isEmpty(c)) {
                continue;
            }
            c = c.trim();
            int ix = c.indexOf("=");
            if (ix > 0 && ix + 1 < c.length()) {
                String key = c.substring(0, ix);
                String value = c.substring(ix + 1);
                pairs.put(key, value);
            }
        }
        return pairs;
    }
}
