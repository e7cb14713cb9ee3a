/*
 * Builds BackupAlbumManager instances from a Context provider. get() makes a new manager on each
 * call, and newInstance builds one from a given Context without the provider.
 */
package com.qcloud.cos.backup;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BackupAlbumManagerFactory implements Factory {

  private final Provider<Context> contextProvider;

  public BackupAlbumManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static BackupAlbumManagerFactory create(Provider<Context> contextProvider) {
    return new BackupAlbumManagerFactory(contextProvider);
  }

  public static BackupAlbumManager newInstance(Context context) {
    return new BackupAlbumManager(context);
  }

  /**
   * Implements the raw Factory type, so get() declares the concrete manager type.
   */
  @Override
  public BackupAlbumManager get() {
    return newInstance(contextProvider.get());
  }
}
