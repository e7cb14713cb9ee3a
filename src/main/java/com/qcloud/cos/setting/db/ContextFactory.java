/*
 * Supplies the application Context to the dependency graph by delegating to
 * SettingModule.provideApplicationContext. get and the static provideContext do the same work, and
 * create wraps a module. SettingComponentFactory wires an instance in as the context provider for
 * the database factory.
 */
package com.qcloud.cos.setting.db;

import android.content.Context;

public final class ContextFactory implements dagger.internal.Factory<Context> {
    private final SettingModule module;

    public ContextFactory(SettingModule module) {
        this.module = module;
    }

    @Override
    public Context get() {
        return provideContext(module);
    }

    public static ContextFactory create(SettingModule module) {
        return new ContextFactory(module);
    }

    public static Context provideContext(SettingModule instance) {
        // The context is passed to Preconditions.checkNotNull before it is returned.
        Context context = instance.provideApplicationContext();
        dagger.internal.Preconditions.checkNotNull(context);
        return context;
    }
}
