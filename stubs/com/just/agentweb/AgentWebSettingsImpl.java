// Stand-in for AgentWeb's AgentWebSettingsImpl (WebView wrapper library): the default web view settings (JavaScript and DOM storage on).
package com.just.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class AgentWebSettingsImpl implements IAgentWebSettings {
    private WebSettings webSettings;

    @Override
    public IAgentWebSettings toSetting(WebView webView) {
        webSettings = webView.getSettings();
        // Nothing else is set, unlike AgentWeb, whose default settings also cover caching, zoom
        // and file access.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        return this;
    }

    @Override
    public WebSettings getWebSettings() {
        return webSettings;
    }
}
