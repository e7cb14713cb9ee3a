/*
 * Appends a space and the application's user agent to the WebView's existing user agent string.
 */
package com.qcloud.cos.base.ui.throttle;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.qcloud.cos.base.ui.CosApplication;

/**
 * Common set-up of an in-app WebView: the app's user agent is appended to the WebView's own.
 */
public class WebViewConfigurator {

    public static void configure(WebView webView) {
        WebSettings settings = webView.getSettings();
        // Reading the current string keeps the WebView's default agent as the prefix; each call
        // appends again.
        settings.setUserAgentString(settings.getUserAgentString() + " " + CosApplication.getInstance().getUserAgent());
    }
}
