// Stand-in for the Downloader library's ResourceRequest: one file download, handed to the system DownloadManager.
package com.download.library;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

public class ResourceRequest {
    private final Context context;
    private final String url;

    public ResourceRequest(Context context, String url) {
        this.context = context.getApplicationContext();
        this.url = url;
    }


    public long enqueue() {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                URLUtil.guessFileName(url, null, null));
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return downloadManager.enqueue(request);
    }
}
