/*
 * A Dagger Factory for TransferRepository. The nested holder class creates the one provider
 * instance lazily on first access, but each get() call builds a new repository through
 * createRepository.
 */
package com.qcloud.cos.transfer.ui;

import dagger.internal.Factory;

public final class TransferRepositoryProvider implements Factory<TransferRepository> {

    public static TransferRepositoryProvider getInstance() {
        return TransferRepositoryProvider.SingletonHolder.INSTANCE;
    }

    public static TransferRepository createRepository() {
        return new TransferRepository();
    }

    @Override
    public TransferRepository get() {
        return createRepository();
    }

    private static final class SingletonHolder {
        private static final TransferRepositoryProvider INSTANCE = new TransferRepositoryProvider();
    }
}
