/*
 * Represents one entry of a bucket listing, either a file or a folder, with its location, its
 * metadata and a selected flag. It implements Parcelable so it can be passed between Android
 * components. Each factory fills url with the same listing key that CommonPrefix.buildKey
 * produces, which ties the object to the listing it belongs to. createFromPath derives that key
 * from the object's own parent path with a '/' delimiter, while the other two factories take
 * prefix and delimiter from the caller.
 */
package com.qcloud.cos.base.coslib.db.bucket;

import android.os.Parcel;
import android.os.Parcelable;

import com.qcloud.cos.base.ui.util.PathUtils;

/**
 * COS Bucket中存储的一个对象
 */
public class CosObject implements Parcelable {
    public String region;
    public String bucket;
    public String path;

    public String lastModified;
    public long size;
    public String storageClass;
    public String etag;
    public String url;
    /**
     * The constructor does not set this, so new objects start unselected; the flag crosses the
     * parcel as a single byte.
     */
    public boolean selected;

    public CosObject(
            String region,
            String bucket,
            String path,
            String lastModified,
            long size,
            String storageClass,
            String etag,
            String url
    ) {
        this.bucket = bucket;
        this.path = path;
        this.region = region;
        this.lastModified = lastModified;
        this.size = size;
        this.storageClass = storageClass;
        this.etag = etag;
        this.url = url;
    }

    public static CosObject createWithUrl(String region, String bucket, String prefix, String delimiter, String path) {
        // url comes from CommonPrefix.buildKey, so the prefix and delimiter are URL-encoded and
        // the bucket is not.
        return new CosObject(region, bucket, path, null, 0, null, null,
                CommonPrefix.buildKey(bucket, prefix, delimiter));
    }

    public static CosObject createFull(String region,
                                       String bucket,
                                       String prefix,
                                       String delimiter,
                                       String path,
                                       String lastModified,
                                       String etag,
                                       long size,
                                       String storageClass) {
        // etag and size arrive in a different parameter order from the one the constructor takes.
        return new CosObject(region, bucket, path, lastModified, size, storageClass, etag,
                CommonPrefix.buildKey(bucket, prefix, delimiter));
    }


    public static CosObject createFromPath(String region,
                                           String bucket,
                                           String path,
                                           String lastModified,
                                           String etag,
                                           long size,
                                           String storageClass) {
        // The key uses the parent path and '/', so the object gets the same url that
        // CommonPrefix.create gives for this bucket with that parent as prefix and '/' as
        // delimiter.
        String parentPath = PathUtils.getParentPath(path);
        return new CosObject(region, bucket, path, lastModified, size, storageClass, etag,
                CommonPrefix.buildKey(bucket, parentPath, "/"));
    }

    public String getDirectory() {
        return (PathUtils.getParentPath(path));
    }

    public boolean isFolder() {
        // A key ending in '/' counts as a folder only when its size is 0; a non-empty object with
        // such a key is treated as a file.
        return path.endsWith("/") && size == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back in the same
        // order, so adding or reordering a field means changing both.
        dest.writeString(this.region);
        dest.writeString(this.bucket);
        dest.writeString(this.path);
        dest.writeString(this.lastModified);
        dest.writeLong(this.size);
        dest.writeString(this.storageClass);
        dest.writeString(this.etag);
        dest.writeString(this.url);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    protected CosObject(Parcel in) {
        this.region = in.readString();
        this.bucket = in.readString();
        this.path = in.readString();
        this.lastModified = in.readString();
        this.size = in.readLong();
        this.storageClass = in.readString();
        this.etag = in.readString();
        this.url = in.readString();
        this.selected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<CosObject> CREATOR = new Parcelable.Creator<CosObject>() {
        @Override
        public CosObject createFromParcel(Parcel source) {
            // Rebuilds each instance through the protected Parcel constructor, which mirrors
            // writeToParcel.
            return new CosObject(source);
        }

        @Override
        public CosObject[] newArray(int size) {
            return new CosObject[size];
        }
    };
}
