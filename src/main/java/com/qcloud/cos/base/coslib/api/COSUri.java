/*
 * Three static factories fill this from a plain listing row, a version listing entry or a path
 * resource. The constructor sets only the address, etag and local path, leaving size, lastModify,
 * storageClass and isLatestVersion at 0, null, null and false until a factory or a caller sets
 * them. Instances move between components as a Parcelable, with the parcel constructor reading the
 * fields in exactly the order writeToParcel writes them. getPrefix and getObjectName split the key
 * through PathUtils.
 */
package com.qcloud.cos.base.coslib.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.qcloud.cos.base.coslib.db.bucket.CosObject;
import com.qcloud.cos.base.coslib.db.bucket.ListEntry;
import com.qcloud.cos.base.coslib.db.bucket.PathResource;
import com.qcloud.cos.base.ui.util.PathUtils;

/**
 * Address of one object (region, bucket, key, version) with what is known of it and of its local
 * copy.
 */
public class COSUri implements Parcelable {

    public String region;

    public String bucket;

    public String key;

    /**
     * Null when the address came from a plain listing or a path resource.
     */
    public String versionId;

    public String etag;

    /**
     * None of the three factories sets this; it stays null until a caller assigns it.
     */
    public String localPath;

    public long size;

    public String lastModify;

    public String storageClass;

    public boolean isLatestVersion;

    public COSUri(String region, String bucket, String key, String versionId, String etag,
                  String localPath) {
        this.region = region;
        this.bucket = bucket;
        this.key = key;
        this.versionId = versionId;
        this.etag = etag;
        this.localPath = localPath;
    }

    protected COSUri(Parcel in) {
        region = in.readString();
        bucket = in.readString();
        key = in.readString();
        versionId = in.readString();
        etag = in.readString();
        localPath = in.readString();
        size = in.readLong();
        lastModify = in.readString();
        storageClass = in.readString();
        // The boolean travels as one byte: 1 for true, 0 for false.
        isLatestVersion = in.readByte() != 0;
    }

    public static COSUri getInstanceFromObjectEntity(CosObject object) {
        // A row of the plain listing is the latest version.
        COSUri uri = new COSUri(object.region, object.bucket, object.path, null,
                object.etag, null);
        uri.size = object.size;
        uri.lastModify = object.lastModified;
        uri.storageClass = object.storageClass;
        uri.isLatestVersion = true;
        return uri;
    }

    public static COSUri getInstanceFromObjectVersioningEntity(ListEntry entry) {
        COSUri uri = new COSUri(entry.region, entry.bucket, entry.key, entry.versionId,
                entry.etag, null);
        uri.size = entry.size;
        uri.lastModify = entry.lastModified;
        uri.storageClass = entry.storageClass;
        // Copied from the entry, so an older version reads false here.
        uri.isLatestVersion = entry.latest;
        return uri;
    }

    public static COSUri getInstanceFromPathEntity(PathResource resource) {
        // Only the address is known here, so size stays 0 and isLatestVersion false.
        return new COSUri(resource.region, resource.bucket, resource.path, null, null, null);
    }

    public String getPrefix() {
        return PathUtils.getParentPath(key);
    }

    public String getObjectName() {
        return PathUtils.getFileName(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(region);
        dest.writeString(bucket);
        dest.writeString(key);
        dest.writeString(versionId);
        dest.writeString(etag);
        dest.writeString(localPath);
        dest.writeLong(size);
        dest.writeString(lastModify);
        dest.writeString(storageClass);
        // Must stay paired with the readByte in the parcel constructor.
        dest.writeByte((byte) (isLatestVersion ? 1 : 0));
    }

    public static final Creator<COSUri> CREATOR = new Creator<COSUri>() {
        @Override
        public COSUri createFromParcel(Parcel in) {
            return new COSUri(in);
        }

        @Override
        public COSUri[] newArray(int size) {
            return new COSUri[size];
        }
    };
}
