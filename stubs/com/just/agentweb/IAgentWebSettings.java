// Stand-in for AgentWeb's IAgentWebSettings (WebView wrapper library): applies settings to the web view.
package com.just.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

public interface IAgentWebSettings {

    IAgentWebSettings toSetting(WebView webView);

    WebSettings getWebSettings();
}
