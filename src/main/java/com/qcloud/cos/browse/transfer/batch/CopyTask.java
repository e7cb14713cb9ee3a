/*
 * Describes one object copy or move: the source location (bucket, region, directory, name), the
 * uin, owner uin and permission used to build the endpoint, and flags set after construction.
 * BatchTaskManager reads these fields when it submits the task again.
 */
package com.qcloud.cos.browse.transfer.batch;

public class CopyTask {

    /**
     * Null until setUploadId is called; the manager passes it to COSUri together with the key.
     */
    private String uploadId;
    /**
     * When true the manager submits the task as a move instead of a copy.
     */
    private boolean batch;
    private boolean overwrite;
    private String bucket;
    private String region;
    private String directory;
    private String name;
    private String uin;
    private String ownerUin;
    private String permission;
    private String extraTag;

    /**
     * uploadId, batch and overwrite are not set here and start as null, false and false.
     */
    public CopyTask(String bucket, String region, String directory, String name, String uin,
                    String ownerUin, String permission, String content, String extraTag) {
        this.bucket = bucket;
        this.region = region;
        this.directory = directory;
        this.name = name;
        this.uin = uin;
        this.ownerUin = ownerUin;
        this.permission = permission;
        this.extraTag = extraTag;
    }

    public String getOwnerUin() {
        return ownerUin;
    }

    public String getUin() {
        return uin;
    }

    public String getPermission() {
        return permission;
    }

    public String getExtraTag() {
        return extraTag;
    }

    public String getRegion() {
        return region;
    }

    public String getBucket() {
        return bucket;
    }

    public String getDirectory() {
        return directory;
    }

    public String getName() {
        return name;
    }

    public String getUploadId() {
        return uploadId;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public boolean isBatch() {
        return batch;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public void setBatch(boolean batch) {
        this.batch = batch;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }
}
