/*
 * Saves and reads the backup snapshot of the account held by ComponentHolder, delegating storage
 * to a BackupDao and dropping any snapshot without a userId before it is written.
 */
package com.qcloud.cos.backup.db;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import app.bucket.ComponentHolder;

import com.qcloud.cos.backup.BackupAlbumManager;
import com.qcloud.cos.base.coslib.db.backup.entity.BackupSnapshot;
import com.qcloud.cos.base.ui.CosApplication;
import com.tencent.qcloud.core.logger.QCloudLogger;

public class BackupRepository {
    private BackupDao backupDao;

    public BackupRepository(BackupDao dao) {
        this.backupDao = dao;
    }

    /**
     * Returns false for a null snapshot or an empty userId; TextUtils.isEmpty treats both null and
     * "" as empty.
     */
    private boolean isValidSnapshot(BackupSnapshot snapshot) {

        return snapshot != null && !TextUtils.isEmpty(snapshot.userId);
    }

    private void doSaveSnapshot(BackupSnapshot backup) {
        if (!isValidSnapshot(backup)) {
            return;
        }

        QCloudLogger.i(BackupAlbumManager.TAG, "refreshBackupSnapshotAsync");

        backupDao.saveSnapshot(backup);
    }

    public BackupSnapshot getCurrentSnapshot() {
        // The user id is looked up on every call, so switching accounts changes which row is
        // returned.
        return backupDao.getSnapshot(ComponentHolder.getInstance().getAccount().getUserId());
    }

    public LiveData<BackupSnapshot> observeCurrentSnapshot() {
        return backupDao.observeSnapshot(ComponentHolder.getInstance().getAccount().getUserId());
    }

    public void refreshSnapshotAsync(BackupSnapshot backup) {
        // Runs the save on the disk executor and returns at once; an exception thrown there does
        // not reach this caller.
        CosApplication.getInstance().getExecutors().getDiskExecutor().execute(() -> {
            doSaveSnapshot(backup);
        });
    }

    public void refreshTaskSnapshot(BackupSnapshot backupTaskSnapshot) {
        if (!isValidSnapshot(backupTaskSnapshot)) {
            return;
        }

        QCloudLogger.i(BackupAlbumManager.TAG, "refreshBackupTaskSnapshot");
        // Unlike refreshSnapshotAsync, this writes on the caller's thread.
        backupDao.saveSnapshot(backupTaskSnapshot);
    }
}
