package com.qcloud.cos.backup;

import androidx.lifecycle.LiveData;

import com.qcloud.cos.base.coslib.db.backup.entity.BackupSnapshot;
import com.qcloud.cos.base.coslib.modules.backup.AlbumFileType;
import com.qcloud.cos.base.coslib.modules.backup.BackupEndpoint;
import com.qcloud.cos.base.coslib.backup.other.TaskState;

import app.backup.session.model.BackupController;

import java.util.List;

/**
 * Delegates every BackupController call to BackupAlbumManager. Start, stop, cancel, type and
 * endpoint changes are queued and return before the work runs. setWifiOnly runs on the caller's
 * thread. getTaskState is null before reset.
 */
public class BackupManagerAdapter implements BackupController {

  private BackupAlbumManager backupManager;

  public BackupManagerAdapter() {
    backupManager = BackupComponentHolder.getBackupComponent().getBackupManager();
  }

  @Override
  public void start() {
    backupManager.start();
  }

  @Override
  public void pause() {
    backupManager.stop();
  }

  @Override
  public void reset() {
    backupManager.init();
  }

  @Override
  public LiveData<BackupSnapshot> observeSnapshot() {
    return backupManager.getSnapshotLiveData();
  }

  @Override
  public void setAlbumFileTypes(List<AlbumFileType> types) {
    backupManager.setBackupTypes(types);
  }

  @Override
  public TaskState getTaskState() {
    return backupManager.getBackupState();
  }

  @Override
  public void setWifiOnly(boolean enable) {
    backupManager.setOnlyInWifi(enable);
  }

  @Override
  public void setEndpoint(BackupEndpoint endpoint) {
    backupManager.setBackupEndpoint(endpoint);
  }

  @Override
  public void cancel() {
    backupManager.cancelBackup();
  }
}
