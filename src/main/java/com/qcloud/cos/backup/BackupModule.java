/*
 * Installs a BackupManagerAdapter as the BackupManager session and ties it to login events.
 * Logging in re-initialises the album manager. Logging out cancels running work but keeps the
 * stored state.
 */
package com.qcloud.cos.backup;

import android.app.Application;

import com.qcloud.cos.base.ui.log.LogHelper;
import com.qcloud.cos.login.model.db.LoginEntity;

import app.backup.session.BackupInitializer;
import app.backup.session.BackupManager;
import app.backup.session.model.BackupController;
import app.login2.LoginManager;
import app.login.di.LoginComponentHolder;

public class BackupModule implements BackupInitializer {

  private Application application;

  @Override
  public void init(Application application) {
    this.application = application;
    BackupController sessionAdapter = new BackupManagerAdapter();
    BackupManager.getInstance().setSession(sessionAdapter);
    LoginComponentHolder.get().getLoginManager().addLoginListener(new LoginManager.LoginListener() {
      @Override
      public void loginIn(LoginEntity loginEntity) {
        LogHelper.info(BackupAlbumManager.TAG, "login int, init backup");
        // reset calls BackupAlbumManager.init, which builds a new gate and reloads the snapshot on
        // each login.
        sessionAdapter.reset();
      }

      @Override
      public void loginOut() {
        LogHelper.info(BackupAlbumManager.TAG, "login out, cancel backup");
        // cancel stops the tasks without changing the snapshot's state.
        sessionAdapter.cancel();
      }
    });
  }

}
