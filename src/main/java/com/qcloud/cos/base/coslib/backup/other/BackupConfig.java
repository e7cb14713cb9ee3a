/*
 * Holds a backup setup: the endpoint, the album file types to back up, and a Wi-Fi-only flag. Each
 * field has a Gson serialized name so the object can be stored as JSON. Setters change the fields
 * in place, and isCompleteConfig reports whether the endpoint and the type list are both usable.
 */
package com.qcloud.cos.base.coslib.backup.other;

import com.google.gson.annotations.SerializedName;
import com.qcloud.cos.base.coslib.modules.backup.AlbumFileType;
import com.qcloud.cos.base.coslib.modules.backup.BackupEndpoint;

import java.util.List;

public class BackupConfig {

    @SerializedName("BackupEndpoint")
    private BackupEndpoint backupEndpoint;

    @SerializedName("BackupTypes")
    private List<AlbumFileType> backupTypes;

    @SerializedName("OnlyWifi")
    private boolean onlyWifi;

    public BackupConfig(BackupEndpoint backupEndpoint, List<AlbumFileType> backupTypes, boolean onlyWifi) {
        this.backupEndpoint = backupEndpoint;
        this.backupTypes = backupTypes;
        this.onlyWifi = onlyWifi;
    }

    @Override
    public boolean equals(Object obj) {
        // This delegates to Object, so two configs are equal only when they are the same instance,
        // not when their fields match.
        return super.equals(obj);
    }

    public BackupEndpoint getBackupEndpoint() {
        return backupEndpoint;
    }

    public List<AlbumFileType> getBackupTypes() {
        return backupTypes;
    }

    public boolean isCompleteConfig() {
        // The endpoint must report itself complete and the type list must be non-empty; onlyWifi
        // is not checked.
        return backupEndpoint != null && backupEndpoint.isCompleteConfig()
                && backupTypes != null && !backupTypes.isEmpty();
    }

    public boolean isOnlyWifi() {
        return onlyWifi;
    }

    public void setBackupEndpoint(BackupEndpoint backupEndpoint) {
        this.backupEndpoint = backupEndpoint;
    }

    public void setBackupTypes(List<AlbumFileType> backupTypes) {
        this.backupTypes = backupTypes;
    }

    public void setOnlyWifi(boolean onlyWifi) {
        this.onlyWifi = onlyWifi;
    }

    @Override
    public String toString() {
        return "BackupConfig{" +
                "backupEndpoint=" + backupEndpoint +
                ", backupTypes=" + backupTypes +
                ", onlyWifi=" + onlyWifi +
                '}';
    }
}
