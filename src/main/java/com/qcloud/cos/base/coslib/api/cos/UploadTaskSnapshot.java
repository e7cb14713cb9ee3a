/*
 * Mutable record of one upload's progress. The constructor sets the id, size, progress, state,
 * speed and error text. versionId, etag and the COSXMLTask are left null by the constructor.
 */
package com.qcloud.cos.base.coslib.api.cos;

import com.tencent.cos.xml.transfer.COSXMLTask;

public class UploadTaskSnapshot {
    public String uploadId;
    public long size;
    public long progress;
    public int state;
    public long speed;
    public String errorMessage;
    public String versionId;
    public String etag;
    public COSXMLTask cosxmlTask;

    public UploadTaskSnapshot(String uploadId, long size, long progress, int state, long speed, String errorMessage) {
        this.uploadId = uploadId;
        this.size = size;
        this.progress = progress;
        this.state = state;
        this.speed = speed;
        this.errorMessage = errorMessage;
    }

    /**
     * 获取默认的 UploadTaskSnapshot
     *
     * @param uploadId 上传 ID
     * @return 默认的 UploadTaskSnapshot
     */
    public static UploadTaskSnapshot newDefaultInstance(String uploadId) {
        // Starts with zero size, progress and speed, state 2, and an empty rather than null error
        // message.
        return new UploadTaskSnapshot(uploadId, 0, 0, 2, 0, "");
    }
}
