/*
 * Installs a finished APK when the download manager broadcasts a completed download. If the app
 * may not yet request package installs, it opens the system unknown-sources settings for this
 * package instead. onReceive chooses the path, and the download id travels from the broadcast
 * extras to DownloadUtils.
 */
package com.qcloud.cos.update;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.util.DownloadUtils;

public class DownloadCompleteReceiver extends BroadcastReceiver {

    private void openUnknownSourceSettings(Context context) {
        Uri selfPackageUri = Uri.parse("package:" + CosApplication.getInstance().getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, selfPackageUri);
        Activity activity = CosApplication.getInstance().getCurrentActivity();
        try {
            // Launched from the current activity with request code 10007. Any exception, including
            // one caused by having no current activity, ends in a toast instead.
            activity.startActivityForResult(intent, 10007);
        } catch (Exception e) {
            e.printStackTrace();
            CosApplication.getInstance().showToast(R.string.start_install_app_settings_failed);
        }
    }

    public void installDownloadedApk(Intent intent) {
        // When the broadcast carries no download id, -1 is passed on.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadUtils.installDownloadedApk(CosApplication.getInstance(), id);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // From API 26 the install permission is granted per app, so it is checked first; older
            // versions install directly.
            if (Build.VERSION.SDK_INT >= 26) {
                if (context.getPackageManager().canRequestPackageInstalls()) {
                    installDownloadedApk(intent);
                } else {
                    openUnknownSourceSettings(context);
                }
            } else {
                installDownloadedApk(intent);
            }
        }
    }
}
