/*
 * Declares the two objects the backup dependency graph hands out: the album backup manager and the
 * Room database.
 */
package com.qcloud.cos.backup.di;

import com.qcloud.cos.backup.BackupAlbumManager;
import com.qcloud.cos.backup.db.BackupDatabase;

import javax.inject.Singleton;

@Singleton
public interface BackupComponent {
  BackupAlbumManager getBackupManager();

  BackupDatabase getDatabase();
}
