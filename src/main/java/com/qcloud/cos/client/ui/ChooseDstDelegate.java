/*
 * Carries files shared into the app through to an upload. An incoming intent is parked in the
 * SharedFileHandler. checkForSharingFile then opens a folder-picker screen titled with the pending
 * file count. completeShare either uploads the pending URIs to the chosen destination or reports a
 * cancel, and it calls clearPendingIntent in both branches.
 */
package com.qcloud.cos.client.ui;

import android.content.Intent;
import android.net.Uri;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.browse.di.AppComponentHolder;
import com.qcloud.cos.browse.resource.SharedFileHandler;
import com.qcloud.cos.client.BrowserActivity;
import com.qcloud.cos.client.R;

import app.cos.lib.core.BrowserEndpoint;
import app.track.event.TrackHelper;
import app.track.event.UploadType;

import java.util.List;

public class ChooseDstDelegate {
    private BrowserActivity activity;
    private FragmentDelegate fragmentDelegate;
    private SharedFileHandler chooseDstTracker;

    public ChooseDstDelegate(BrowserActivity activity, FragmentDelegate fragmentDelegate) {
        this.activity = activity;
        this.fragmentDelegate = fragmentDelegate;
        chooseDstTracker = AppComponentHolder.get().getChooseDstTracker();
    }

    private void shareFileView() {
        // View操作，让用户选择目标Bucket和Directory
        String shareTitle =
                CosApplication.getInstance().getResources().getString(R.string.upload_count_file,
                        chooseDstTracker.getPendingUris().size());
        // The title is built from the number of pending URIs at the moment the picker opens.
        activity.startBrowserFolderActivity(10006, shareTitle);
    }

    // Pending operation for ChooseDstBucketDir
    public void checkForSharingFile() {
        // check for the pending share-file
        if (chooseDstTracker.hasPendingUris()) {
            shareFileView();
        }
    }

    // User has confirm the target bucket and dir
    public void completeShare(BrowserEndpoint dst) {
        // A null destination is treated as a cancel: nothing is uploaded and only SHARE_CANCEL is
        // reported.
        if (dst != null) {
            // 处理发送文件到特定bucket dir中
            chooseDstTracker = AppComponentHolder.get().getChooseDstTracker();
            List<Uri> dataList = chooseDstTracker.getPendingUris();
            // One pending URI is reported as SHARE_SINGLE and two or more as SHARE_MULTI; an empty
            // list also counts as SHARE_SINGLE.
            UploadType uploadType = dataList.size() > 1 ? UploadType.SHARE_MULTI : UploadType.SHARE_SINGLE;
            TrackHelper.reportUploadType(uploadType);
            AppComponentHolder.get().getObjectService().uploadUris(dst, dataList);
        } else {
            TrackHelper.reportUploadType(UploadType.SHARE_CANCEL);
        }
        // Runs on both branches, so a cancelled share also discards its pending intent.
        chooseDstTracker.clearPendingIntent();
    }

    // Set pending operation from SendFile to home page
    public void setShareFileIntent(Intent shareFileIntent) {
        // Only stores the intent; the picker opens later, when checkForSharingFile finds pending
        // URIs.
        chooseDstTracker.setPendingIntent(shareFileIntent);
    }

}
