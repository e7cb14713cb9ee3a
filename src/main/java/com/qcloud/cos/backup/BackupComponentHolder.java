/*
 * Builds the shared BackupComponent on first request and returns that same instance afterwards;
 * BackupAlbumManager gets its database from it.
 */
package com.qcloud.cos.backup;

import com.qcloud.cos.backup.di.BackupComponent;
import com.qcloud.cos.backup.di.BackupComponentFactory;

public class BackupComponentHolder {

  private static BackupComponent backupComponent;

  public static BackupComponent getBackupComponent() {
    if (backupComponent == null) {
      backupComponent = BackupComponentFactory.builder().build();
    }
    return backupComponent;
  }
}
