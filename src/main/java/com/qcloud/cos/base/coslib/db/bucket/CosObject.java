package com.qcloud.cos.base.coslib.db.bucket;

import android.os.Parcel;
import android.os.Parcelable;

import com.qcloud.cos.base.ui.util.PathUtils;

/**
 * COS Bucket中存储的一个对象
 */
public class CosObject implements Parcelable {
    /**
     * selected is not a constructor argument and starts false.
     */
    public String userId;
    public String bucket;
    public String path;

    public String etag;
    public long size;
    public String versionId;
    public String checksum;
    public String url;
    public boolean selected;

    public CosObject(
            String userId,
            String bucket,
            String path,
            String etag,
            long size,
            String versionId,
            String checksum,
            String url
    ) {
        this.bucket = bucket;
        this.path = path;
        this.userId = userId;
        this.etag = etag;
        this.size = size;
        this.versionId = versionId;
        this.checksum = checksum;
        this.url = url;
    }

    public static CosObject createWithUrl(String userId, String bucket, String region, String parentPath, String path) {
        // url comes from CommonPrefix.buildKey, so the region and parent path are URL-encoded and
        // the bucket is not.
        return new CosObject(userId, bucket, path, null, 0, null, null,
                CommonPrefix.buildKey(bucket, region, parentPath));
    }

    public static CosObject createFull(String userId,
                                       String bucket,
                                       String region,
                                       String parentPath,
                                       String path,
                                       String etag,
                                       String checksum,
                                       long size,
                                       String versionId) {
        return new CosObject(userId, bucket, path, etag, size, versionId, checksum,
                CommonPrefix.buildKey(bucket, region, parentPath));
    }


    public static CosObject createFromPath(String userId,
                                           String bucket,
                                           String path,
                                           String etag,
                                           String checksum,
                                           long size,
                                           String versionId) {
        // Here the url is built from the bucket, the parent path and "/" (encoded as %2F), with no
        // region.
        String parentPath = PathUtils.getParentPath(path);
        return new CosObject(userId, bucket, path, etag, size, versionId, checksum,
                CommonPrefix.buildKey(bucket, parentPath, "/"));
    }

    public String getDirectory() {
        return (PathUtils.getParentPath(path));
    }

    public boolean isFolder() {
        // A key ending in "/" counts as a folder only when its size is 0.
        return path.endsWith("/") && size == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the read order in CosObject(Parcel). A change to one needs
        // the same change to the other.
        dest.writeString(this.userId);
        dest.writeString(this.bucket);
        dest.writeString(this.path);
        dest.writeString(this.etag);
        dest.writeLong(this.size);
        dest.writeString(this.versionId);
        dest.writeString(this.checksum);
        dest.writeString(this.url);
        // Parcel has no boolean field, so selected is written as a byte, 1 or 0.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    protected CosObject(Parcel in) {
        this.userId = in.readString();
        this.bucket = in.readString();
        this.path = in.readString();
        this.etag = in.readString();
        this.size = in.readLong();
        this.versionId = in.readString();
        this.checksum = in.readString();
        this.url = in.readString();
        this.selected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<CosObject> CREATOR = new Parcelable.Creator<CosObject>() {
        @Override
        public CosObject createFromParcel(Parcel source) {
            return new CosObject(source);
        }

        @Override
        public CosObject[] newArray(int size) {
            return new CosObject[size];
        }
    };
}
