/*
 * Builds a hand-written dependency component in the style of Dagger's generated code. The builder
 * fills in default modules, and the component wires a context provider into cached providers for
 * the database and the backup manager. Callers reach instances only through the BackupComponent
 * getters.
 */
package com.qcloud.cos.backup.di;

import android.content.Context;

import com.qcloud.cos.backup.BackupAlbumManager;
import com.qcloud.cos.backup.BackupAlbumManagerFactory;
import com.qcloud.cos.backup.db.BackupDatabase;

import app.di.AppContextModule;
import app.di.ContextFactory;

public final class BackupComponentFactory {

  public static BackupComponentBuilder builder() {
    return new BackupComponentBuilder();
  }

  public static final class BackupComponentBuilder {

    private AppContextModule appModule;

    private DatabaseModule databaseModule;

    private BackupComponentBuilder() {
    }

    /**
     * Any module not set is created with its no-argument constructor, so build() needs no prior
     * setup.
     */
    public BackupComponent build() {
      if (appModule == null) {
        this.appModule = new AppContextModule();
      }
      if (databaseModule == null) {
        this.databaseModule = new DatabaseModule();
      }
      return new BackupComponentImpl(appModule, databaseModule);
    }
  }

  private static final class BackupComponentImpl implements BackupComponent {
    //构造方法
    private BackupComponentImpl(AppContextModule appContextModuleParam,
        DatabaseModule databaseModuleParam) {
      initialize(appContextModuleParam, databaseModuleParam);
    }

    private javax.inject.Provider<Context> contextProvider;

    /**
     * Wrapped in DoubleCheck, so the database is built on the first get() and that same instance
     * is returned afterwards. The cache is per component, so a second component opens its own
     * database.
     */
    private javax.inject.Provider<BackupDatabase> databaseProvider;

    /**
     * Cached the same way as the database. The manager is given only the context provider, not the
     * database.
     */
    private javax.inject.Provider<BackupAlbumManager> backupManagerProvider;

    // 初始化，Builder构造时传入的参数都可以在这里使用。
    private void initialize(final AppContextModule appContextModuleParam,
        final DatabaseModule databaseModuleParam) {
        // 实例化provider
        this.contextProvider = ContextFactory.create(appContextModuleParam);
        // 实例化database
        this.databaseProvider = dagger.internal.DoubleCheck.provider(DatabaseFactory.create(databaseModuleParam, contextProvider));
        // 实例化backupManager
        this.backupManagerProvider = dagger.internal.DoubleCheck
            .provider(BackupAlbumManagerFactory.create(contextProvider));
    }

    // getBackupManager成员方法
    @Override
    public BackupAlbumManager getBackupManager() {
      return backupManagerProvider.get();
    }

    @Override
    public BackupDatabase getDatabase() {
      return databaseProvider.get();
    }
  }
}
