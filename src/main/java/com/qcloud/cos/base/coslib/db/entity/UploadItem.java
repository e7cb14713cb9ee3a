/*
 * Adapts TransferItem for uploads and holds the SDK upload task, an uploadId and a
 * COSObjectDetail. The short constructor treats the key argument as a content uri and fills
 * localPath from UriUtils.PathCache. The long constructor restores every stored field. Two rows
 * count as the same upload when their start times and uris match, and rows are grouped by uri plus
 * start time. The display name comes from path, and copyUploadItem makes a field-for-field copy
 * that shares the task.
 */
package com.qcloud.cos.base.coslib.db.entity;

import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.qcloud.cos.base.coslib.api.COSObjectDetail;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.base.ui.util.UriUtils;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;

import com.qcloud.cos.base.ui.R;
import app.bucket.ComponentHolder;

import java.util.Locale;

public class UploadItem extends TransferItem {
    public COSXMLUploadTask uploadTask;
    public String uploadId;
    public COSObjectDetail objectDetail;

    public UploadItem(String region,
                      String bucket,
                      String fullUri,
                      String uri,
                      String key,
                      long size,
                      long time) {
        // In the eight-argument base call, key lands in the uri field and localPath starts as "".
        // The cache lookup below then fills localPath for that same uri.
        super(region, bucket, fullUri, uri, "", key, size, time);
        // Whether the lookup found anything can be checked afterwards with isLocalPathEmpty.
        localPath = UriUtils.PathCache.getCachedPath(CosApplication.getInstance().getContext(), Uri.parse(key));
    }

    public UploadItem(String region,
                      String bucket,
                      String fullUri,
                      String uri,
                      String key,
                      String m4,
                      long size,
                      long time,
                      long transferred,
                      long lastUpdate,
                      int state,
                      String chunk,
                      String name,
                      String id,
                      String filePath,
                      boolean tag,
                      COSObjectDetail detail) {
        // These positions match the fifteen-argument base constructor; id and detail are the only
        // values stored in this class.
        super(region, bucket, fullUri, uri, key, m4, size, time, transferred, lastUpdate, state, chunk, name, filePath, tag);
        this.uploadId = id;
        this.objectDetail = detail;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "[uploadId = %s, size = %d, progress = %d, state = %d]", uploadId, size, progress, state);
    }

    @Override
    public boolean areItemsTheSame(TransferItem newItem) {
        if (newItem == null) {
            return false;
        }
        // Start time and uri together identify an upload, so the same file queued again with a new
        // start time becomes a new row.
        return newItem.startTime == startTime && newItem.uri.equals(uri);
    }

    @Override
    public String getStatusText() {
        Resources resources = CosApplication.getInstance()
                .getResources();
        // The same state grouping as DownloadItem is used here, but with the upload strings;
        // unlisted states yield "".
        switch (state) {
            case -2:
            case -1:
            case 0:
            case 1:
            case 6:
                return resources.getString(R.string.upload_pending);
            case 2:
            case 3:
                return resources.getString(R.string.upload_stopped);
            case 4:
            case 5:
                return resources.getString(R.string.upload_completed);
        }
        return "";
    }

    @Override
    public String getActionText() {
        Resources resources = CosApplication.getInstance()
                .getResources();
        switch (state) {
            case 0:
                return resources.getString(R.string.upload_pending);
            case 1:
                return resources.getString(R.string.upload_running);
            case 2:
                return resources.getString(R.string.upload_paused);
            case 3:
                return resources.getString(R.string.transfer_failed);
            case 4:
                return resources.getString(R.string.upload_completed);
            case 6:
                // Waiting rows read the same Wi-Fi-only account setting that download rows use,
                // and it is read each time this is called.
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
        // A uri of "uriA" with startTime 42 gives "uriA42".
        return uri + startTime;
    }

    @Override
    public String getDisplayName() {
        // A non-empty path is preferred; otherwise the name worked out at construction is used.
        if (!TextUtils.isEmpty(path)) {
            return PathUtils.getFileName(path);
        } else {
            return displayName;
        }
    }

    public TransferItem copyUploadItem() {
        // Each field goes back into the position it was read from, so persisted values, uploadId
        // and objectDetail carry over, while the UI flags, summary and tag are reset.
        UploadItem item = new UploadItem(fullPath, name, parentPath, path,
                localPath, uri, size, startTime, progress, lastUpdate, state, extra, fileId, uploadId,
                mimeType, encrypted, objectDetail);
        // The upload task is shared, not duplicated, so controlling it through the copy affects
        // the same transfer.
        item.uploadTask = uploadTask;
        return item;
    }

    public boolean isLocalPathEmpty() {
        // Returns true when localPath is null or "".
        return TextUtils.isEmpty(localPath);
    }
}
