/*
 * Adapts TransferItem for downloads and holds the SDK's COSXMLDownloadTask along with a running
 * flag. The integer state is turned into localized status and action strings. Two rows count as
 * the same download when their start times and paths match, and rows are grouped by local path
 * plus start time. The display name prefers the local file's name. copyDownloadItem makes a new
 * item that carries over the persisted fields and shares the same task object.
 */
package com.qcloud.cos.base.coslib.db.entity;

import android.content.res.Resources;
import android.text.TextUtils;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.tencent.cos.xml.transfer.COSXMLDownloadTask;

import com.qcloud.cos.base.ui.R;
import app.bucket.ComponentHolder;

public class DownloadItem extends TransferItem {
    public COSXMLDownloadTask downloadTask;
    public boolean running;

    public DownloadItem(String fullPath,
                        String dir,
                        String key,
                        String bucket,
                        String fileLocalPath,
                        long size,
                        long time,
                        String key2,
                        String bucket2) {
        // Uses the ten-argument base constructor with an empty uri, so progress, lastUpdate and
        // state start at 0.
        super(fullPath, dir, key, bucket, fileLocalPath, "", size, time, key2, bucket2);
    }

    public DownloadItem(String fullPath,
                        String dir,
                        String key,
                        String bucket,
                        String fullLocalPath,
                        String fullUri,
                        long size,
                        long time,
                        long transferred,
                        long state,
                        int code,
                        String flag,
                        String name,
                        String fileType,
                        boolean flag2) {
        super(fullPath, dir, key, bucket, fullLocalPath, fullUri, size, time, transferred, state, code, flag, name, fileType, flag2);
    }

    @Override
    public boolean areItemsTheSame(TransferItem newItem) {
        if (newItem == null) {
            return false;
        }
        // Start time and path together identify a download, so the same object downloaded again
        // later shows up as a separate row.
        return newItem.startTime == startTime && newItem.path.equals(path);
    }

    @Override
    public String getStatusText() {
        Resources resources = CosApplication.getInstance()
                .getResources();
        // This is a coarse grouping: -2, -1, 0, 1 and 6 read as pending, 2 and 3 as stopped, and 4
        // and 5 as completed. Any other state yields "", so state 5 shows the completed text.
        switch (state) {
            case -2:
            case -1:
            case 0:
            case 1:
            case 6:
                return resources.getString(R.string.download_pending);
            case 2:
            case 3:
                return resources.getString(R.string.download_stopped);
            case 4:
            case 5:
                return resources.getString(R.string.download_completed);
        }
        return "";
    }

    @Override
    public String getActionText() {
        Resources resources = CosApplication.getInstance()
                .getResources();
        // This is finer than getStatusText, with one string per state. States -2, -1, 5 and any
        // unlisted value return "".
        switch (state) {
            case 0:
                return resources.getString(R.string.download_pending);
            case 1:
                return resources.getString(R.string.download_running);
            case 2:
                return resources.getString(R.string.download_paused);
            case 3:
                return resources.getString(R.string.transfer_failed);
            case 4:
                return resources.getString(R.string.download_completed);
            case 6:
                // The Wi-Fi-only account setting is read each time this is called, so changing the
                // setting changes the text of waiting rows on the next bind.
                if (ComponentHolder.getInstance()
                        .getAccount()
                        .isDownloadOnlyWifi()) {
                    return resources.getString(R.string.waiting_for_wifi);
                } else {
                    return resources.getString(R.string.waiting_for_network);
                }
        }
        return "";
    }

    @Override
    public String getGroupKey() {
        // This is plain string concatenation: localPath "/sdcard/a.jpg" with startTime 42 gives
        // "/sdcard/a.jpg42", and a null localPath gives "null42".
        return localPath + startTime;
    }

    @Override
    public String getDisplayName() {
        // A non-empty local path wins; otherwise the name taken from path when the base class was
        // built is used.
        if (!TextUtils.isEmpty(localPath)) {
            return PathUtils.getFileName(localPath);
        } else {
            return displayName;
        }
    }

    public TransferItem copyDownloadItem() {
        // The arguments line up position by position with the base constructor, so the persisted
        // fields carry over. The UI flags, summary and tag are reset, and running is left false.
        DownloadItem item = new DownloadItem(fullPath, name, parentPath, path, localPath, uri, size, startTime, progress, lastUpdate, state, extra, fileId, mimeType, encrypted);
        // The task object is shared rather than copied, so pausing or cancelling through the copy
        // acts on the original's transfer.
        item.downloadTask = downloadTask;
        return item;
    }
}
