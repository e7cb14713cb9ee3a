/*
 * Exposes the application Context to the graph by reading it from AppContextModule on every get,
 * with no caching here.
 */
package app.di;

import android.content.Context;

public final class ContextFactory implements dagger.internal.Factory<Context> {
    private final AppContextModule module;

    public ContextFactory(AppContextModule module) {
        this.module = module;
    }

    @Override
    public Context get() {
        return provideContext(module);
    }

    public static ContextFactory create(AppContextModule module) {
        return new ContextFactory(module);
    }

    /**
     * A null context from CosApplication causes a NullPointerException here.
     */
    public static Context provideContext(AppContextModule instance) {
        Context context = instance.getAppContext();
        dagger.internal.Preconditions.checkNotNull(context);
        return context;
    }
}
