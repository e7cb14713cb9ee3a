/*
 * Dagger factory for RedDotStore. get() takes a RedDotDao from the injected provider and builds a
 * new store with it on every call; create and newInstance are the static forms of these steps.
 */
package com.qcloud.cos.base.ui.reddot.data;

import com.qcloud.cos.base.ui.reddot.data.dao.RedDotDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RedDotStoreFactory implements Factory<RedDotStore> {
  private final Provider<RedDotDao> daoProvider;

  public RedDotStoreFactory(Provider<RedDotDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  public static RedDotStoreFactory create(Provider<RedDotDao> daoProvider) {
    return new RedDotStoreFactory(daoProvider);
  }

  public static RedDotStore newInstance(RedDotDao dao) {
    return new RedDotStore(dao);
  }

  @Override
  public RedDotStore get() {
    return newInstance(daoProvider.get());
  }
}
