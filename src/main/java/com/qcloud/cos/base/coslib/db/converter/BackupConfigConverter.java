/*
 * Converts a BackupConfig to and from JSON with Gson, using the names in its SerializedName
 * annotations, so the whole config can be stored as one string.
 */
package com.qcloud.cos.base.coslib.db.converter;

import com.google.gson.Gson;
import com.qcloud.cos.base.coslib.backup.other.BackupConfig;

public class BackupConfigConverter {

    public BackupConfig toBackupConfig(String json) {
        return new Gson().fromJson(json, BackupConfig.class);
    }

    public String toJsonString(BackupConfig backupConfig) {
        return new Gson().toJson(backupConfig);
    }
}
