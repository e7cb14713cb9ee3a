package com.qcloud.cos.base.ui.common;

import android.app.Activity;
import android.webkit.WebView;

import com.download.library.u;
import com.just.agentweb.g_2;
import com.just.agentweb.q;
import com.just.agentweb.u0;

public class DownloadWebClient extends q {
    public DownloadWebClient(Activity activity,
                             WebView webView,
                             u0 interceptor) {
        super(activity, webView, interceptor);
    }

    @Override
    protected void i(final String url, final String userAgent, String contentDisposition, String mimetype,
                     final long contentLength) {

        // Nothing is queued once the referenced activity is gone or already finishing.
        if (c.get() == null
                || c.get().isFinishing()) {
            return;
        }
        // A true result from this check ends the call before any request is created.
        if (this.d != null && this.d.a(url, g_2.b, "download")) {
            return;
        }

        u request = e(url);
        // The request is stored under its url before k(url) runs with that same key.
        b.put(url, request);
        k(url);
    }
}
