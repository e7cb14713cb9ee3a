/*
 * Describes one object to delete by bucket, region, directory and name, with a version id and a
 * status string set later; the manager joins directory and name into the key and passes status to
 * deleteObject.
 */
package com.qcloud.cos.browse.transfer.batch;

public class DeleteTask {

    /**
     * Null until setStatus is called.
     */
    private String status;
    private String bucket;
    private String region;
    private String directory;
    private String name;
    private String versionId;

    public DeleteTask(String bucket, String region, String directory, String name, String versionId) {
        this.bucket = bucket;
        this.region = region;
        this.directory = directory;
        this.name = name;
        this.versionId = versionId;
    }

    public String getRegion() {
        return region;
    }

    public String getDirectory() {
        return directory;
    }

    public String getVersionId() {
        return versionId;
    }

    public String getName() {
        return name;
    }

    public String getBucket() {
        return bucket;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
