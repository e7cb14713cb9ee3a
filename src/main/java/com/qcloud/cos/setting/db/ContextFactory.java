package com.qcloud.cos.setting.db;

import android.content.Context;

/**
 * Nothing is cached here. Every get() goes back through provideApplicationContext.
 */
public final class ContextFactory implements g.a.c_2<Context> {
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
        // The context is passed to g.a.b.b before it is returned.
        Context context = instance.provideApplicationContext();
        g.a.b.b(context);
        return context;
    }
}
