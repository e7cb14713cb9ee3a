/*
 * Feeds the database to the graph: each get fetches the context from its provider and asks
 * DatabaseModule to build a Room database. DaggerAppComponent's DoubleCheck wrapper makes that
 * happen only on the first request.
 */
package app.di;

import android.content.Context;

import com.qcloud.cos.base.coslib.db.COSBrowserDatabase;

import javax.inject.Provider;

public final class DatabaseFactory implements dagger.internal.Factory<COSBrowserDatabase> {

    private final DatabaseModule module;

    private final Provider<Context> contextProvider;

    public DatabaseFactory(DatabaseModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public COSBrowserDatabase get() {
        return provideDatabase(module, contextProvider.get());
    }

    public static DatabaseFactory create(DatabaseModule module, Provider<Context> contextProvider) {
        return new DatabaseFactory(module, contextProvider);
    }

    /**
     * A null database from the module causes a NullPointerException here rather than a later
     * failure in callers.
     */
    public static COSBrowserDatabase provideDatabase(DatabaseModule instance, Context context) {
        COSBrowserDatabase database = instance.provideDatabase(context);
        dagger.internal.Preconditions.checkNotNull(database);
        return database;
    }
}
