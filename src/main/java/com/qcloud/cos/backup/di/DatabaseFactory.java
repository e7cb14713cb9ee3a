/*
 * Adapts DatabaseModule to a Dagger Factory. Each get() reads the context from its provider and
 * asks the module for a new database, rejecting a null result. It does no caching itself; the
 * component wraps it in DoubleCheck for that.
 */
package com.qcloud.cos.backup.di;

import android.content.Context;

import com.qcloud.cos.backup.db.BackupDatabase;

import javax.inject.Provider;

public final class DatabaseFactory implements dagger.internal.Factory<BackupDatabase> {
  private final DatabaseModule module;

  private final Provider<Context> contextProvider;

  public DatabaseFactory(
      DatabaseModule module,
      Provider<Context> contextProvider
  ) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public BackupDatabase get() {
    return provideDatabase(module, contextProvider.get());
  }

  public static DatabaseFactory create(DatabaseModule module,
      Provider<Context> contextProvider) {
    return new DatabaseFactory(module, contextProvider);
  }

  public static BackupDatabase provideDatabase(DatabaseModule instance, Context context) {
    BackupDatabase database = instance.provideDatabase(context);
    // Throws NullPointerException if the module returned null, so callers never receive a null
    // database.
    dagger.internal.Preconditions.checkNotNull(database);
    return database;
  }
}
