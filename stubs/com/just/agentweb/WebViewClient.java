// Stand-in for AgentWeb's WebViewClient (WebView wrapper library): the page callbacks of an AgentWeb view.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
