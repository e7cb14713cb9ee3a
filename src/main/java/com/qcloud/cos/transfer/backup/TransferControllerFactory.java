/*
 * Dagger factory for TransferController. Each get() pulls a fresh MediaObservers from the provider
 * and passes it to newInstance, which calls the constructor directly. create and newInstance are
 * static entry points. The factory keeps no instance, so any single-instance behaviour has to come
 * from the component that wraps it.
 */
package com.qcloud.cos.transfer.backup;

import com.qcloud.cos.transfer.backup.media.observer.MediaObservers;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TransferControllerFactory implements Factory {
    private final Provider<MediaObservers> provider;

    public TransferControllerFactory(Provider<MediaObservers> mediaObserversProvider) {
        this.provider = mediaObserversProvider;
    }

    public static TransferControllerFactory create(
            Provider<MediaObservers> mediaObserversProvider
    ) {
        return new TransferControllerFactory(mediaObserversProvider);
    }

    public static TransferController newInstance(MediaObservers mediaObservers) {
        return new TransferController(mediaObservers);
    }

    @Override
    public TransferController get() {
        return newInstance(provider.get());
    }
}
