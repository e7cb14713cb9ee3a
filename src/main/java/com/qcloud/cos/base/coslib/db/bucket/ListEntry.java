/*
 * Holds one row of a versioned bucket listing: a common prefix, a delete marker or an object
 * version, told apart by the type string. Each factory stamps url with VersionListing.buildKey of
 * the bucket, prefix and delimiter, so every entry can be matched to the listing it came from.
 * Fields that a kind does not carry are set to empty strings or 0 by its factory.
 */
package com.qcloud.cos.base.coslib.db.bucket;

public class ListEntry {
    public String region;
    public String bucket;
    public String key;
    public String versionId;//可为空
    public boolean latest;
    public String etag;
    public String storageClass;
    public long size;
    public String lastModified;
    public String type;//条目类型
    public String url;

    public ListEntry(
            String region,
            String bucket,
            String key,
            String versionId,
            boolean latest,
            String etag,
            String storageClass,
            long size,
            String lastModified,
            String type,
            String url) {
        this.region = region;
        this.bucket = bucket;
        this.key = key;
        this.versionId = versionId;
        this.latest = latest;
        this.etag = etag;
        this.storageClass = storageClass;
        this.size = size;
        this.lastModified = lastModified;
        this.type = type;
        this.url = url;
    }


    public static ListEntry createCommonPrefix(
            String region,
            String bucket,
            String prefix,
            String delimiter,
            String key) {
        // A common prefix has no version of its own, so it is recorded as latest, with an empty
        // version id, size 0 and empty metadata.
        return new ListEntry(region,
                bucket,
                key,
                "",
                true,
                "",
                "",
                0,
                "",
                "common_prefixes",
                VersionListing.buildKey(bucket, prefix, delimiter)
        );
    }

    public static ListEntry createDeleteMarker(
            String region,
            String bucket,
            String prefix,
            String delimiter,
            String key,
            String versionId,
            boolean latest,
            String etag) {
        // A null version id is turned into an empty string, so entries made by this factory never
        // hold a null versionId.
        versionId = (versionId == null ? "" : versionId);
        return new ListEntry(region,
                bucket,
                key,
                versionId,
                latest,
                etag,
                "",
                0,
                "",
                "delete_marker",
                VersionListing.buildKey(bucket, prefix, delimiter)
        );
    }

    public static ListEntry createVersion(
            String region,
            String bucket,
            String prefix,
            String delimiter,
            String key,
            String versionId,
            boolean latest,
            String etag,
            String storageClass,
            long size,
            String lastModified) {
        // Applies the same null-to-empty rule as createDeleteMarker.
        versionId = (versionId == null ? "" : versionId);
        return new ListEntry(region,
                bucket,
                key,
                versionId,
                latest,
                etag,
                storageClass,
                size,
                lastModified,
                "version",
                VersionListing.buildKey(bucket, prefix, delimiter)
        );
    }

    public boolean isFolder() {
        // Uses the same folder rule as CosObject: a trailing '/' and a size of 0. Common-prefix
        // entries have size 0, so they count as folders whenever their key ends in '/'.
        return key.endsWith("/") && size == 0;
    }

}
