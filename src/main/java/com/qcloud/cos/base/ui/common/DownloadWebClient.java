/*
 * Starts a web-page download through the AgentWeb download base class. It stops early when the
 * owning activity is gone or finishing, or when the permission interceptor takes over the storage
 * request. Otherwise it builds a resource request for the url, registers it and lets the base
 * class perform it.
 */
package com.qcloud.cos.base.ui.common;

import android.app.Activity;
import android.webkit.WebView;

import com.download.library.ResourceRequest;
import com.just.agentweb.AgentWebPermissions;
import com.just.agentweb.DefaultDownloadImpl;
import com.just.agentweb.PermissionInterceptor;

public class DownloadWebClient extends DefaultDownloadImpl {
    public DownloadWebClient(Activity activity,
                             WebView webView,
                             PermissionInterceptor interceptor) {
        super(activity, webView, interceptor);
    }

    @Override
    protected void onDownloadStartInternal(final String url, final String userAgent, String contentDisposition, String mimetype,
                     final long contentLength) {

        // The activity is held weakly, so get() returns null once it has been collected.
        if (mActivityWeakReference.get() == null
                || mActivityWeakReference.get().isFinishing()) {
            return;
        }
        if (this.mPermissionListener != null && this.mPermissionListener.intercept(url, AgentWebPermissions.STORAGE, "download")) {
            return;
        }

        ResourceRequest request = createResourceRequest(url);
        // The request is stored under its url before performDownload(url) runs with that same key.
        mDownloadTasks.put(url, request);
        performDownload(url);
    }
}
