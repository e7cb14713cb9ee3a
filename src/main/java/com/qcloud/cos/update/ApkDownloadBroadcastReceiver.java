/*
 * Handles DownloadManager completion broadcasts by installing the downloaded APK, but only when
 * the app may install packages. On Android O and later without that permission, it opens the
 * unknown-sources settings page for this package instead.
 */
package com.qcloud.cos.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.util.DownloadUtils;

public class ApkDownloadBroadcastReceiver extends BroadcastReceiver {

    // Opens the "install unknown apps" settings page for this package
    private void requestInstallPermission(Context context) {
        Uri packageURI = Uri.parse("package:" + CosApplication.getInstance().getPackageName());
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        androidx.fragment.app.FragmentActivity activity = CosApplication.getInstance().getCurrentActivity();
        // Guards against devices with no activity for this settings action; in that case a toast
        // reports the failure instead of starting anything.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            activity.startActivityForResult(intent, 10007);
        } else {
            CosApplication.getInstance().showToast(R.string.install_failed);
        }
    }

    public void handleDownloadComplete(Intent intent) {
        // -1 is the fallback when the broadcast carries no download id, and it is passed on to
        // DownloadUtils unchanged.
        long extraDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadUtils.installDownloadedApk(CosApplication.getInstance(), extraDownloadId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // Below API 26 there is no per-app install permission, so the check short-circuits and
            // installation goes ahead directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.getPackageManager().canRequestPackageInstalls()) {
                handleDownloadComplete(intent);
            } else {
                requestInstallPermission(context);
            }
        }
    }
}
