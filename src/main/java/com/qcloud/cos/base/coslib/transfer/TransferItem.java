/*
 * Plain record of one transfer file: the local path, the COS object path and the etag.
 * SerializedName fixes their JSON names as local, cos and etag, so the Gson form stays the same if
 * the fields are renamed.
 */
package com.qcloud.cos.base.coslib.transfer;

import com.google.gson.annotations.SerializedName;

/**
 * 上传到云上的文件列表信息
 */
public class TransferItem {

    @SerializedName("local")
    String localPath;

    @SerializedName("cos")
    String cosPath;

    @SerializedName("etag")
    String etag;

    public TransferItem(String local, String object, String etag) {
        this.localPath = local;
        this.cosPath = object;
        this.etag = etag;
    }

    public String getCosPath() {
        return cosPath;
    }

    public String getEtag() {
        return etag;
    }

    public String getLocalPath() {
        return localPath;
    }

    @Override
    public String toString() {
        return String.format("local is %s, cos is %s, etag is %s", localPath, cosPath, etag);
    }
}
