/*
 * Receives broadcasts and turns each requested file into an upload or download call on the
 * transfer repository. onReceive drops intents that have no action, fetches the repository from
 * the component holder, and then picks a path by the action string. Two actions carry a
 * TransferTask decoded by TransferIntentFormatter; the third carries a JSON "objects" extra that
 * Gson decodes into a DownloadRequest. All three helpers read the repository field, so it must be
 * assigned before any of them runs.
 */
package com.qcloud.cos.transfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.coslib.api.DownloadRequest;
import com.qcloud.cos.base.coslib.transfer.TransferIntentFormatter;
import com.qcloud.cos.base.coslib.transfer.TransferItem;
import com.qcloud.cos.base.coslib.transfer.TransferTask;
import com.qcloud.cos.transfer.di.TransferComponentHolder;
import com.qcloud.cos.transfer.ui.TransferRepository;

public class TransferBroadcastReceiver extends BroadcastReceiver {
    // Taken when a broadcast arrives: the receiver object may be created before the Application has started.
    private TransferRepository transferRepository;

    /**
     * Issues one download per COSUri, each with its own etag and version id. The request-wide
     * isInsertMediaStore flag is applied to every object, and each call gets its own timestamp.
     */
    private void downloadObjects(DownloadRequest downloadRequest) {
        for (COSUri cosUri : downloadRequest.cosUris) {
            transferRepository.download(
                    cosUri.region, cosUri.bucket, cosUri.key, cosUri.localPath,
                    downloadRequest.isInsertMediaStore, cosUri.etag, cosUri.versionId,
                    System.currentTimeMillis());
        }
    }

    private void downloadTransfers(TransferTask transferTask) {
        // The parser may return null; in that case nothing is queued.
        if (transferTask == null) {
            return;
        }
        // Each item is fetched from the task's region and bucket with an empty version id, using
        // the overload that has no media-store flag.
        for (TransferItem item : transferTask.getItems()) {
            transferRepository.download(transferTask.getRegion(), transferTask.getBucket(),
                    item.getCosPath(), item.getLocalPath(), item.getEtag(), "",
                    System.currentTimeMillis());
        }
    }

    private void uploadTransfers(TransferTask transferTask) {
        if (transferTask == null) {
            return;
        }
        // Every item shares the task-level object detail; only the remote and local paths differ
        // per item.
        for (TransferItem item : transferTask.getItems()) {
            transferRepository.upload(transferTask.getRegion(), transferTask.getBucket(),
                    item.getCosPath(), item.getLocalPath(), transferTask.getObjectDetail());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returning here comes before the repository lookup, so actionless broadcasts never touch
        // the component holder.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        transferRepository = TransferComponentHolder.get().transferRepository();
        // Actions are compared exactly. Any other action fetches the repository and then does
        // nothing.
        if (intent.getAction().equals("com.qcloud.cos.browser.TRANSFER_UPLOAD")) {
            uploadTransfers(TransferIntentFormatter.parse(intent));
        } else if (intent.getAction().equals("com.qcloud.cos.browser.TRANSFER_DOWNLOAD")) {
            downloadTransfers(TransferIntentFormatter.parse(intent));
        } else if (intent.getAction().equals("com.qcloud.cos.client.TRANSFER_DOWNLOAD")) {
            // The "objects" extra is expected to hold the JSON form of a DownloadRequest.
            downloadObjects(new Gson().fromJson(intent.getStringExtra("objects"),
                    DownloadRequest.class));
        }
    }
}
