/*
 * Turns DatabaseModule.provideDatabase into a Dagger factory. Each get() asks the module again, so
 * a fresh Room database is built per call unless a caching provider such as DoubleCheck wraps it.
 * A null result throws NullPointerException.
 */
package com.qcloud.cos.base.ui.di;

import com.qcloud.cos.base.ui.CommonDb;

public final class DatabaseModuleProvideDatabaseFactory implements dagger.internal.Factory<CommonDb> {
    private final DatabaseModule module;

    public DatabaseModuleProvideDatabaseFactory(DatabaseModule module) {
        this.module = module;
    }

    @Override
    public CommonDb get() {
        return provideDatabase(module);
    }

    public static DatabaseModuleProvideDatabaseFactory create(DatabaseModule module) {
        return new DatabaseModuleProvideDatabaseFactory(module);
    }

    public static CommonDb provideDatabase(DatabaseModule instance) {
        CommonDb database = instance.provideDatabase();
        dagger.internal.Preconditions.checkNotNull(database);
        return database;
    }
}
