/*
 * Queues an APK download through the system DownloadManager and later opens the finished file with
 * the package installer; the id returned by enqueueDownload is what installDownloadedApk takes.
 */
package com.qcloud.cos.base.ui.util;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.R;

import java.io.File;

public class DownloadUtils {

  public static long enqueueDownload(String moduleName, String url) {
    Uri uri = Uri.parse(url);
    Application cosApplication = CosApplication.getInstance();
    DownloadManager downloadManager = (DownloadManager) cosApplication
        .getSystemService(Context.DOWNLOAD_SERVICE);
    DownloadManager.Request request = new DownloadManager.Request(uri);
    request.setDescription("downloading new version");
    request.setTitle(moduleName);

    File externalCacheDir = cosApplication.getExternalCacheDir();
    // The file goes to externalCacheDir/moduleName/update/, named by PathUtils.getFileName(url).
    File parentFile = new File(externalCacheDir, moduleName.concat("/update"));
    String fileName = PathUtils.getFileName(url);
    File destFile = new File(parentFile, fileName);
    request.setDestinationUri(Uri.fromFile(destFile));
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    request.setMimeType("application/vnd.android.package-archive");
    request.allowScanningByMediaScanner();
    request.setVisibleInDownloadsUi(true);
    // -1 means no DownloadManager service was available and nothing was queued.
    return downloadManager != null ? downloadManager.enqueue(request) : -1;
  }

  public static void installDownloadedApk(Context context, long requestId) {
    // downloadId 不合法
    if (requestId < -1) {
      return;
    }
    DownloadManager downloadManager = (DownloadManager) context
        .getSystemService(Context.DOWNLOAD_SERVICE);
    if (downloadManager != null) {
      // The DownloadManager resolves the id to a Uri for the finished file, and gives null when
      // that download has not completed successfully.
      Uri uri = downloadManager.getUriForDownloadedFile(requestId);
      Intent install = new Intent(Intent.ACTION_VIEW);
      // NEW_TASK lets this start from a non-activity context, and the read grant lets the
      // installer open the Uri.
      install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      install
          .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      install.setDataAndType(uri, "application/vnd.android.package-archive");
      try {
        context.startActivity(install);
      } catch (Exception exception) {
        exception.printStackTrace();
        CosApplication.getInstance()
            .showToast(R.string.INSTALL_ERROR);
      }
    }
  }
}
