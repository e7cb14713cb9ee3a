// Stand-in for AgentWeb's DefaultDownloadImpl (WebView wrapper library): turns a page's download into a ResourceRequest and starts it.
package com.just.agentweb;

import android.app.Activity;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.download.library.ResourceRequest;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultDownloadImpl implements DownloadListener {
    protected final ConcurrentHashMap<String, ResourceRequest> mDownloadTasks = new ConcurrentHashMap<>();
    protected final WeakReference<Activity> mActivityWeakReference;
    protected final PermissionInterceptor mPermissionListener;

    public DefaultDownloadImpl(Activity activity, WebView webView, PermissionInterceptor permissionInterceptor) {
        this.mActivityWeakReference = new WeakReference<>(activity);
        this.mPermissionListener = permissionInterceptor;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        onDownloadStartInternal(url, userAgent, contentDisposition, mimetype, contentLength);
    }

    protected void onDownloadStartInternal(String url, String userAgent, String contentDisposition,
                                           String mimetype, long contentLength) {
        if (mActivityWeakReference.get() == null || mActivityWeakReference.get().isFinishing()) {
            return;
        }
        if (mPermissionListener != null
                && mPermissionListener.intercept(url, AgentWebPermissions.STORAGE, "download")) {
            return;
        }
        // The download is queued at once, with no check or request for storage permission and no
        // mobile-data prompt, unlike AgentWeb, which handles both first.
        mDownloadTasks.put(url, createResourceRequest(url));
        performDownload(url);
    }

    protected ResourceRequest createResourceRequest(String url) {
        return new ResourceRequest(mActivityWeakReference.get(), url);
    }

    protected void performDownload(String url) {
        ResourceRequest request = mDownloadTasks.remove(url);
        if (request != null) {
            request.enqueue();
        }
    }
}
