/*
 * Holds one user's backup options: which media kinds to back up, the Wi-Fi-only and
 * intelligent-storage flags, and the target region, bucket and prefix. Field names are mapped to
 * JSON keys for Gson. fileTypes turns the two media flags into album file types, isValid checks
 * that a target is set, and equals, hashCode and clone all cover the same seven fields.
 */
package app.bucket.backup;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.qcloud.cos.base.coslib.modules.backup.AlbumFileType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 备份设置。用 SharedPreference 保存。
 */
public class BackupConfig2 {
    @SerializedName("backupPhoto")
    public boolean photo;
    @SerializedName("backupVideo")
    public boolean video;
    @SerializedName("backupOnlyWifi")
    public boolean onlyWifi;
    // 智能存储
    @SerializedName("intelligentStorage")
    public boolean intelligentStorage;
    // 地域
    @SerializedName("region")
    public String region;
    // 桶
    @SerializedName("bucket")
    public String bucket;
    // 前缀
    @SerializedName("prefix")
    public String prefix;

    // 默认设置
    public static BackupConfig2 DEFAULT = new BackupConfig2(false, false,
                                                           true, false,
                                                           "", "", "");

    public BackupConfig2(boolean photo, boolean video, boolean onlyWifi, boolean intelligentStorage, String region,
                         String bucket, String prefix) {
        this.photo = photo;
        this.video = video;
        this.onlyWifi = onlyWifi;
        this.intelligentStorage = intelligentStorage;
        this.region = region;
        this.bucket = bucket;
        this.prefix = prefix;
    }

    /**
     * Returns a new object with the same seven values; the strings are shared, which is harmless
     * because strings are immutable.
     */
    public BackupConfig2 clone() {
        return new BackupConfig2(photo, video, onlyWifi, intelligentStorage, region, bucket, prefix);
    }

    /**
     * Video is added before photo, so with both flags set the result is [VIDEO, PHOTO]; with
     * neither set the list is empty.
     */
    public List<AlbumFileType> fileTypes() {
        List<AlbumFileType> fileTypes = new ArrayList<>();
        if (video) {
            fileTypes.add(AlbumFileType.VIDEO);
        }
        if (photo) {
            fileTypes.add(AlbumFileType.PHOTO);
        }
        return fileTypes;
    }

    /**
     * Null and empty both count as missing, so DEFAULT, with empty region and bucket, is not
     * valid; prefix may be empty.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(this.region) && !TextUtils.isEmpty(this.bucket);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact runtime classes, so a subclass instance never equals a BackupConfig2.
        if (o == null || getClass() != o.getClass()) return false;

        BackupConfig2 that = (BackupConfig2) o;

        return photo == that.photo &&
                video == that.video &&
                onlyWifi == that.onlyWifi &&
                intelligentStorage == that.intelligentStorage &&
                Objects.equals(region, that.region) &&
                Objects.equals(bucket, that.bucket) &&
                Objects.equals(prefix, that.prefix);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal configs get equal hash codes.
        return Objects.hash(photo, video, onlyWifi, intelligentStorage, region, bucket, prefix);
    }

    @Override
    public String toString() {
        // Labels use the JSON key names rather than the field names.
        return "BackupConfig{" +
                "backupPhoto=" + photo +
                ", backupVideo=" + video +
                ", backupOnlyWifi=" + onlyWifi +
                ", intelligentStorage=" + intelligentStorage +
                ", region='" + region + '\'' +
                ", bucket='" + bucket + '\'' +
                ", prefix='" + prefix + '\'' +
                '}';
    }

}
