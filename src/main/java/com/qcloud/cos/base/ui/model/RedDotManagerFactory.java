/*
 * Dagger factory for RedDotManager. get() takes a RedPointDao from the injected provider and
 * passes it to the constructor, building a new manager on every call. create and newInstance are
 * static entry points for the same two steps.
 */
package com.qcloud.cos.base.ui.model;

import com.qcloud.cos.base.ui.model.redpoint.RedPointDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RedDotManagerFactory implements Factory<RedDotManager> {
  private final Provider<RedPointDao> repositoryProvider;

  public RedDotManagerFactory(Provider<RedPointDao> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static RedDotManagerFactory create(Provider<RedPointDao> repositoryProvider) {
    return new RedDotManagerFactory(repositoryProvider);
  }

  public static RedDotManager newInstance(RedPointDao repository) {
    return new RedDotManager(repository);
  }

  @Override
  public RedDotManager get() {
    return newInstance(repositoryProvider.get());
  }
}
