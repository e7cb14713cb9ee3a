/*
 * Produces the SettingDatabase for the dependency graph. get first asks the context provider for a
 * Context, then passes it with the module to provideSettingDatabase, which calls the module's
 * builder method. SettingComponentFactory wraps an instance in DoubleCheck, so within one
 * component this runs only once.
 */
package com.qcloud.cos.setting.db;

import android.content.Context;

import javax.inject.Provider;

public final class SettingDatabaseFactory implements dagger.internal.Factory<SettingDatabase> {
    private final SettingModule module;

    private final Provider<Context> contextProvider;

    public SettingDatabaseFactory(SettingModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public SettingDatabase get() {
        // The Context is fetched from the provider on each get. With ContextFactory, that is the
        // application context every time.
        return provideSettingDatabase(module, contextProvider.get());
    }

    public static SettingDatabaseFactory create(SettingModule module,
                                                Provider<Context> contextProvider) {
        return new SettingDatabaseFactory(module, contextProvider);
    }

    public static SettingDatabase provideSettingDatabase(SettingModule instance, Context context) {
        // The database is passed to Preconditions.checkNotNull before it is returned.
        SettingDatabase database = instance.provideSettingDatabase(context);
        dagger.internal.Preconditions.checkNotNull(database);
        return database;
    }
}
