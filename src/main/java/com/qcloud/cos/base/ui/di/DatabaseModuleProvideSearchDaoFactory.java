/*
 * Turns DatabaseModule.provideSearchDao into a Dagger factory for the red-point DAO. get() pulls
 * the database from the supplied provider and passes it, with the module, to the static helper.
 * The component's DoubleCheck wrapper calls get() once and caches the result.
 */
package com.qcloud.cos.base.ui.di;

import com.qcloud.cos.base.ui.CommonDb;
import com.qcloud.cos.base.ui.model.redpoint.RedPointDao;

import javax.inject.Provider;

public final class DatabaseModuleProvideSearchDaoFactory implements dagger.internal.Factory<RedPointDao> {
    private final DatabaseModule module;

    private final Provider<CommonDb> databaseProvider;

    public DatabaseModuleProvideSearchDaoFactory(
            DatabaseModule module, Provider<CommonDb> databaseProvider) {
        this.module = module;
        this.databaseProvider = databaseProvider;
    }

    @Override
    public RedPointDao get() {
        return provideSearchDao(module, databaseProvider.get());
    }

    public static DatabaseModuleProvideSearchDaoFactory create(
            DatabaseModule module, Provider<CommonDb> databaseProvider) {
        return new DatabaseModuleProvideSearchDaoFactory(module, databaseProvider);
    }

    /**
     * Returns whatever the module's provideSearchDao gives, which is database.redPointInfoDao().
     */
    public static RedPointDao provideSearchDao(DatabaseModule instance, CommonDb database) {
        RedPointDao dao = instance.provideSearchDao(database);
        // A null DAO stops here with NullPointerException rather than surfacing later at its first
        // use.
        dagger.internal.Preconditions.checkNotNull(dao);
        return dao;
    }
}
