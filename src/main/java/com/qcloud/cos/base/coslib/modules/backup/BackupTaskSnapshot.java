/*
 * Captures a BackupTask's transfer fields at one moment so progress can be passed around apart
 * from the task. fromTask and fromTaskWithState copy from a task, copy duplicates a snapshot, and
 * the updateError overloads fill errorMessage from a COS client or service exception. All fields
 * are public and mutable.
 */
package com.qcloud.cos.base.coslib.modules.backup;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.object.CopyObjectRequest;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferState;

import com.qcloud.cos.base.coslib.db.backup.entity.BackupTask;

/**
 * @Class: BackupTaskSnapshot
 * @Desc: 任务进度的简单快照
 */

public class BackupTaskSnapshot {

    public String uploadId;
    public long size;
    /**
     * Filled from BackupTask.complete, the amount transferred so far, measured against size.
     */
    public long progress;
    public TransferState state;
    public long speed;
    public String errorMessage;

    /**
     * copy and the factory methods pass these references along rather than duplicating the
     * objects, so every snapshot points at the same live transfer objects.
     */
    public COSXMLUploadTask uploadTask;
    public CopyObjectRequest copyRequest;

    public BackupTaskSnapshot(String uploadId, long size, long progress, TransferState state,
                              long speed, String errorMessage, COSXMLUploadTask uploadTask,
                              CopyObjectRequest copyRequest) {
        this.uploadId = uploadId;
        this.size = size;
        this.progress = progress;
        this.state = state;
        this.speed = speed;
        this.errorMessage = errorMessage;

        this.uploadTask = uploadTask;
        this.copyRequest = copyRequest;
    }

    public static BackupTaskSnapshot fromTask(BackupTask task) {
        return fromTaskWithState(task, task.state);
    }

    /**
     * Lets the caller record a state different from the one stored on the task.
     */
    public static BackupTaskSnapshot fromTaskWithState(BackupTask task, TransferState state) {
        return new BackupTaskSnapshot(task.uploadId, task.size, task.complete, state, task.speed,
                task.errorMessage, task.uploadTask, task.copyRequest);
    }

    public BackupTaskSnapshot copy() {
        return new BackupTaskSnapshot(uploadId, size, progress, state, speed, errorMessage, uploadTask, copyRequest);
    }

    /**
     * The client exception wins when both are given and supplies its message; the service
     * exception supplies its error code; with both null errorMessage keeps its previous value.
     */
    public void updateError(CosXmlClientException cosXmlClientException, CosXmlServiceException cosXmlServiceException) {
        if (cosXmlClientException != null) {
            errorMessage = cosXmlClientException.getMessage();
        } else if (cosXmlServiceException != null) {
            errorMessage = cosXmlServiceException.getErrorCode();
        }
    }

    /**
     * Any other exception type, or null, leaves errorMessage unchanged.
     */
    public void updateError(Exception e) {
        if (e instanceof CosXmlClientException) {
            errorMessage = e.getMessage();
        } else if (e instanceof CosXmlServiceException) {
            errorMessage = ((CosXmlServiceException) e).getErrorCode();
        }
    }

    @Override
    public String toString() {
        return "BackupTaskSnapshot{" +
                "uploadId='" + uploadId + '\'' +
                ", size=" + size +
                ", progress=" + progress +
                ", state=" + state +
                ", speed=" + speed +
                ", errorMessage='" + errorMessage + '\'' +
                ", uploadTask=" + uploadTask +
                ", copyObjectRequest=" + copyRequest +
                '}';
    }
}
