/*
 * Builds BackupSettings for dependency injection. The factory keeps a Provider of Context and
 * resolves it on every get call, so each call constructs a new BackupSettings with the context
 * supplied at that moment. newInstance takes a context directly.
 */
package app.bucket.backup;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BackupSettingsFactory implements Factory<BackupSettings> {
    private final Provider<Context> contextProvider;

    public BackupSettingsFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static BackupSettingsFactory create(Provider<Context> contextProvider) {
        return new BackupSettingsFactory(contextProvider);
    }

    public static BackupSettings newInstance(Context context) {
        return new BackupSettings(context);
    }

    @Override
    public BackupSettings get() {
        return newInstance(contextProvider.get());
    }
}
