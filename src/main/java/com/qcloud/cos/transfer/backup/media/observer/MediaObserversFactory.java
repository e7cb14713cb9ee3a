/*
 * Dagger factory for MediaObservers. Each get() takes a Context from the provider and passes it to
 * newInstance, which calls the constructor directly. The factory itself holds no instance, so
 * every get() registers new observers unless the wrapping component caches the result.
 */
package com.qcloud.cos.transfer.backup.media.observer;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MediaObserversFactory implements Factory {
    private final Provider<Context> contextProvider;

    public MediaObserversFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static MediaObserversFactory create(Provider<Context> contextProvider) {
        return new MediaObserversFactory(contextProvider);
    }

    public static MediaObservers newInstance(Context context) {
        return new MediaObservers(context);
    }

    @Override
    public MediaObservers get() {
        return newInstance(contextProvider.get());
    }
}
