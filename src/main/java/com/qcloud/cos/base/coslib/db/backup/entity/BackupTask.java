/*
 * Describes one file's backup to COS: the local source, the region, bucket and object key it goes
 * to, its transfer state and byte progress, and handles to a live upload task or copy request. The
 * static factories turn an AlbumFile plus a BackupEndpoint into a task that is either COMPLETED or
 * WAITING. They derive the key from the endpoint prefix, the file's month and its type.
 * applyResult folds a BackupTaskSnapshot from the transfer layer back into the mutable fields. For
 * diffing, areItemsTheSame matches tasks by taskId and areContentsTheSame compares name, local
 * uri, progress, state and speed.
 */
package com.qcloud.cos.base.coslib.db.backup.entity;

import android.text.TextUtils;

import com.qcloud.cos.base.coslib.modules.backup.AlbumFile;
import com.qcloud.cos.base.coslib.modules.backup.AlbumFileType;
import com.qcloud.cos.base.coslib.modules.backup.BackupEndpoint;
import com.qcloud.cos.base.coslib.modules.backup.BackupTaskSnapshot;
import com.qcloud.cos.base.ui.ui.list.DiffableItem;
import com.qcloud.cos.base.ui.util.DateUtils;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.tencent.cos.xml.model.object.CopyObjectRequest;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferState;

import app.bucket.ComponentHolder;

import java.util.Objects;

public class BackupTask implements DiffableItem<BackupTask> {
    public String userId;
    public String taskId;
    public AlbumFileType fileType;
    public TransferState state;
    public String errorMessage;//错误信息
    public String region;
    public String bucket;
    public String key;
    public String localUri;
    public boolean resumable;
    public String cosUri;
    public String name;/// 文件名称
    public String uploadId;
    public long size;///文件大小
    public long complete;
    public long speed;
    public boolean flagged;

    /**
     * No factory here sets these two handles; within this file only applyResult assigns them. They
     * take part in equals but not in toString.
     */
    public COSXMLUploadTask uploadTask;
    public CopyObjectRequest copyRequest;

    public BackupTask(String userId,
                      String taskId,
                      AlbumFileType fileType,
                      TransferState state,
                      String errorMessage,
                      String region,
                      String bucket,
                      String key,
                      String localUri,
                      String cosUri,
                      String name,
                      String uploadId,
                      long size,
                      long complete,
                      boolean resumable,
                      long speed) {
        this.userId = userId;
        this.taskId = taskId;
        this.fileType = fileType;
        this.state = state;
        this.errorMessage = errorMessage;
        this.region = region;
        this.bucket = bucket;
        this.key = key;
        this.localUri = localUri;
        this.cosUri = cosUri;
        this.name = name;
        this.uploadId = uploadId;
        this.size = size;
        this.complete = complete;
        this.resumable = resumable;
        this.speed = speed;
    }

    private BackupTask() {
    }

    public static String buildKey(AlbumFile albumFile, BackupEndpoint backupEndpoint) {
        return buildDatedKey(backupEndpoint.getPrefix(), albumFile.getDate(), albumFile.getFileType(), albumFile.getName());
    }

    public static String buildDatedKey(String backupPrefix,
                                       long dateSeconds,
                                       AlbumFileType fileType,
                                       String filename) {
        // The prefix is joined with no separator, so it must already end with '/' for the month to
        // form its own folder. The date arrives in seconds and is multiplied by 1000 for the
        // formatter. The key takes the form prefix + yyyy-MM + '/' + type + '/' + filename.
        return backupPrefix
                .concat(DateUtils.formatWithPattern((dateSeconds * 1000), "yyyy-MM"))
                .concat("/")
                .concat(fileType.getType())
                .concat("/")
                .concat(filename);
    }

    public static String buildUrl(String region, String bucket, String dir) {
        // The host puts the bucket before the region even though region is the first parameter;
        // parseCosUri splits this layout back apart.
        return String.format("cos://%s.cos.%s.myqcloud.com/%s", bucket, region, dir);
    }

    public static BackupTask createCompleted(AlbumFile albumFile, BackupEndpoint backupEndpoint) {
        // Fields are set one by one on the private no-argument constructor. cosUri and uploadId
        // stay null, and complete is set equal to size, so the task reads as fully transferred.
        BackupTask backupTask = new BackupTask();
        backupTask.userId = ComponentHolder.getInstance().getAccount().getUserId();
        // The album file's path becomes the task id, which areItemsTheSame and hashCode key on.
        backupTask.taskId = albumFile.getPath();
        backupTask.fileType = albumFile.getFileType();
        backupTask.state = TransferState.COMPLETED;
        backupTask.region = backupEndpoint.getRegion();
        backupTask.bucket = backupEndpoint.getBucket();
        backupTask.localUri = albumFile.getUri();
        backupTask.name = albumFile.getName();
        backupTask.key = buildKey(albumFile, backupEndpoint);
        backupTask.size = albumFile.getSize();
        backupTask.complete = albumFile.getSize();
        backupTask.speed = 0;
        return backupTask;
    }

    public static BackupTask createWaitingWithUri(AlbumFile albumFile, BackupEndpoint backupEndpoint, String uri) {
        BackupTask backupTask = new BackupTask();
        backupTask.userId = ComponentHolder.getInstance().getAccount().getUserId();
        backupTask.taskId = albumFile.getPath();
        backupTask.fileType = albumFile.getFileType();
        backupTask.state = TransferState.WAITING;
        backupTask.region = backupEndpoint.getRegion();
        backupTask.bucket = backupEndpoint.getBucket();
        backupTask.localUri = albumFile.getUri();
        // Unlike createWaiting, this variant records the COS address, which parseCosUri can later
        // split back into region, bucket and key.
        backupTask.cosUri = uri;
        backupTask.name = albumFile.getName();
        backupTask.key = buildKey(albumFile, backupEndpoint);
        backupTask.size = albumFile.getSize();
        backupTask.complete = 0;
        backupTask.speed = 0;
        backupTask.uploadId = null;

        return backupTask;
    }

    public static BackupTask createWaiting(AlbumFile albumFile, BackupEndpoint backupEndpoint) {
        BackupTask backupTask = new BackupTask();
        backupTask.userId = ComponentHolder.getInstance().getAccount().getUserId();
        backupTask.taskId = albumFile.getPath();
        backupTask.fileType = albumFile.getFileType();
        backupTask.state = TransferState.WAITING;
        backupTask.region = backupEndpoint.getRegion();
        backupTask.bucket = backupEndpoint.getBucket();
        backupTask.localUri = albumFile.getUri();
        backupTask.name = albumFile.getName();
        backupTask.key = buildKey(albumFile, backupEndpoint);
        backupTask.size = albumFile.getSize();
        backupTask.complete = 0;
        backupTask.speed = 0;
        return backupTask;
    }

    public static String buildSnapshotPath(String localFilePath) {
        String dir = PathUtils.getParentPath(localFilePath);
        String name = PathUtils.getFileName(localFilePath);
        String nakedName = name;
        // Everything from the first '.' is dropped, so clip.v2.mp4 gives clip and the result is
        // the parent directory followed by snapshot/clip_snapshot.png. A name with no dot is used
        // whole. The directory is joined directly, so any trailing separator must come from
        // PathUtils.getParentPath.
        int idx = name.indexOf('.');
        if (idx >= 0) nakedName = name.substring(0, idx);
        return dir.concat("snapshot/")
                .concat(nakedName)
                .concat("_snapshot")
                .concat(".png");
    }

    @Override
    public boolean areContentsTheSame(BackupTask backupTask) {
        // The local uri is compared by suffix, not equality: this item matches when its uri ends
        // with the other's. Every other listed field must be equal, and state is compared by
        // identity as an enum.
        return backupTask != null &&
                localUri.endsWith(backupTask.localUri) &&
                name.equals(backupTask.name) &&
                complete == backupTask.complete &&
                state == backupTask.state &&
                speed == backupTask.speed;
    }

    @Override
    public boolean areItemsTheSame(BackupTask backupTask) {
        if (backupTask == null) {
            return false;
        }
        // For list diffing, identity is the task id alone, so two tasks for the same file path
        // count as the same item whatever their progress.
        return taskId.equals(backupTask.taskId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || BackupTask.class != obj.getClass())
            return false;
        BackupTask other = (BackupTask) obj;
        // The primitive fields are compared first. userId and taskId are dereferenced directly,
        // while the upload and copy handles go through Objects.equals because the factories leave
        // them null.
        return size == other.size &&
                complete == other.complete &&
                resumable == other.resumable &&
                speed == other.speed &&
                flagged == other.flagged &&
                userId.equals(other.userId) &&
                taskId.equals(other.taskId) &&
                Objects.equals(uploadTask, other.uploadTask) &&
                Objects.equals(copyRequest, other.copyRequest);
    }

    public String[] parseCosUri() {
        //cos://example-1234567890.cos.xxx.myqcloud.com/key
        try {
            int idx1 = cosUri.indexOf(".cos.");
            int idx2 = cosUri.indexOf(".myqcloud.com/");
            String region = cosUri.substring(idx1 + 5, idx2);
            String bucket = cosUri.substring(6, idx1);
            String key = cosUri.substring(idx2 + 14);
            //解析不合法
            if (TextUtils.isEmpty(region) || TextUtils.isEmpty(bucket) || TextUtils.isEmpty(key)) {
                return null;
            }
            // The array order is region, bucket, key, which matches the parameter order of
            // buildUrl rather than the order in the host.
            return new String[] {region, bucket, key};
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int hashCode() {
        // Only userId and taskId are hashed; equals compares both of them, so equal tasks share a
        // hash.
        return Objects.hash(userId, taskId);
    }

    @Override
    public Object payload(BackupTask oldItem) {
        // Returns the same constant whatever the old item is.
        return 1;
    }

    public void applyResult(BackupTaskSnapshot result) {
        // Overwrites every progress-related field with the snapshot's values, including the upload
        // and copy handles; result.progress goes into complete. The identity and location fields
        // are left untouched.
        this.uploadId = result.uploadId;
        this.size = result.size;
        this.complete = result.progress;
        this.state = result.state;
        this.speed = result.speed;
        this.errorMessage = result.errorMessage;
        this.uploadTask = result.uploadTask;
        this.copyRequest = result.copyRequest;
    }

    @Override
    public String toString() {
        // Leaves out userId, resumable, flagged and the upload and copy handles.
        return "BackupTaskEntity{" +
                "taskId='" + taskId + '\'' +
                ", fileType=" + fileType +
                ", state=" + state +
                ", errorMessage='" + errorMessage + '\'' +
                ", region='" + region + '\'' +
                ", bucket='" + bucket + '\'' +
                ", key='" + key + '\'' +
                ", localUri='" + localUri + '\'' +
                ", cosUri='" + cosUri + '\'' +
                ", name='" + name + '\'' +
                ", uploadId='" + uploadId + '\'' +
                ", size=" + size +
                ", complete=" + complete +
                ", speed=" + speed +
                '}';
    }
}
