/*
 * Describes one upload or download job: a region, a bucket, an optional object detail and a list
 * of TransferItem, all serialized by Gson under the SerializedName keys.
 */
package com.qcloud.cos.base.coslib.transfer;

import com.google.gson.annotations.SerializedName;
import com.qcloud.cos.base.coslib.api.COSObjectDetail;

import java.util.LinkedList;
import java.util.List;

/**
 * 用于将传递的数据结构存储到列表中
 */
public class TransferTask {

    @SerializedName("cosObjectDetail")
    COSObjectDetail objectDetail;

    @SerializedName("upload")
    boolean upload;

    @SerializedName("region")
    String region;

    @SerializedName("bucket")
    String bucket;

    @SerializedName("transferItems")
    List<TransferItem> items;

    public void addItem(TransferItem item) {
        // The list is created by the three-argument constructor; objects built with the
        // no-argument constructor carry whatever items Gson read into them.
        items.add(item);
    }

    public String getBucket() {
        return bucket;
    }

    public COSObjectDetail getObjectDetail() {
        return objectDetail;
    }

    public String getRegion() {
        return region;
    }

    public List<TransferItem> getItems() {
        return items;
    }

    public boolean isUpload() {
        return upload;
    }

    public void setObjectDetail(COSObjectDetail objectDetail) {
        this.objectDetail = objectDetail;
    }

    public TransferTask(boolean upload, String regionName, String bucketName) {
        this.upload = upload;
        this.region = regionName;
        this.bucket = bucketName;
        items = new LinkedList<TransferItem>();
    }

    /**
     * Left empty for Gson, which then fills the fields from the JSON.
     */
    public TransferTask() {

    }
}
