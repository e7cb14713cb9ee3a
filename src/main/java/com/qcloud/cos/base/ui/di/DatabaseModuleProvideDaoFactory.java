/*
 * Turns DatabaseModule.provideDao into a Dagger factory: get() takes the database from the
 * supplied provider and asks the module for the red-dot DAO. The static helper throws
 * NullPointerException if the module returns null.
 */
package com.qcloud.cos.base.ui.di;

import com.qcloud.cos.base.ui.CommonDb;
import com.qcloud.cos.base.ui.reddot.data.dao.RedDotDao;

import javax.inject.Provider;

public final class DatabaseModuleProvideDaoFactory implements dagger.internal.Factory<RedDotDao> {
    private final DatabaseModule module;

    private final Provider<CommonDb> databaseProvider;

    public DatabaseModuleProvideDaoFactory(
            DatabaseModule module, Provider<CommonDb> databaseProvider) {
        this.module = module;
        this.databaseProvider = databaseProvider;
    }

    @Override
    public RedDotDao get() {
        // The database comes from the provider on every call; under the component's DoubleCheck it
        // is the same CommonDb each time.
        return provideDao(module, databaseProvider.get());
    }

    public static DatabaseModuleProvideDaoFactory create(
            DatabaseModule module, Provider<CommonDb> databaseProvider) {
        return new DatabaseModuleProvideDaoFactory(module, databaseProvider);
    }

    public static RedDotDao provideDao(DatabaseModule instance, CommonDb database) {
        RedDotDao dao = instance.provideDao(database);
        dagger.internal.Preconditions.checkNotNull(dao);
        return dao;
    }
}
