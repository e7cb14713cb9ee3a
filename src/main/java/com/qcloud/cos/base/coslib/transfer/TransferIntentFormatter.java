/*
 * Packs a TransferTask into an Intent as one Gson JSON string extra and unpacks it again. format
 * picks the upload or download action from isUpload, and parse reads the same extra back, so both
 * sides must share the TRANSFER key and the TransferTask field layout.
 */
package com.qcloud.cos.base.coslib.transfer;

import android.content.Intent;

import com.google.gson.Gson;

/**
 * 用于传输任务解析的类，可以传递请求数据结构
 */
public class TransferIntentFormatter {

    private static final String TYPE = "type";
    private static final String DOWNLOAD = "DOWNLOAD";
    private static final String UPLOAD = "UPLOAD";

    private static final String LOCAL = "local";
    private static final String COS = "cos";
    private static final String ETAG = "etag";
    private static final String REGION = "region";
    private static final String HEADERS = "headers";
    private static final String ITEMS = "items";
    private static final String TRANSFER = "transfer";
    private static final String BUCKET = "bucket";

    public static Intent format(TransferTask transfer) {
        Intent intent = new Intent();
        if (transfer.isUpload()) {
            intent.setAction("com.qcloud.cos.browser.TRANSFER_UPLOAD");
        } else {
            intent.setAction("com.qcloud.cos.browser.TRANSFER_DOWNLOAD");
        }
        intent.putExtra(TRANSFER, new Gson().toJson(transfer));
        return intent;
    }

    public static TransferTask parse(Intent intent) {
        if (intent.getStringExtra(TRANSFER) != null) {
            String tasks = intent.getStringExtra(TRANSFER);
            return new Gson().fromJson(tasks, TransferTask.class);
        }
        // With no transfer extra, for example on an intent not built by format, callers get null
        // and must check for it.
        return null;
    }
}
