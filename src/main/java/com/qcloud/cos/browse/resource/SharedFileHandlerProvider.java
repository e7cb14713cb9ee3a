/*
 * Dagger factory for SharedFileHandler. One factory instance is created lazily through the holder
 * class, and its get builds a new handler on every call.
 */
package com.qcloud.cos.browse.resource;

import dagger.internal.Factory;

public final class SharedFileHandlerProvider implements Factory {

  private static final class InstanceHolder {

    private static final SharedFileHandlerProvider INSTANCE = new SharedFileHandlerProvider();
  }

  public static SharedFileHandlerProvider getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static SharedFileHandler createHandler() {
    return new SharedFileHandler();
  }

  @Override
  public SharedFileHandler get() {
    return createHandler();
  }
}
