/*
 * Dagger factory for COSService. Each get() resolves the context and COSServiceFactory providers
 * and passes both to the COSService constructor.
 */
package com.qcloud.cos.base.coslib.api;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class COSService_Factory implements Factory<COSService> {
    private final Provider<Context> contextProvider;

    private final Provider<COSServiceFactory> serviceFactoryProvider;

    public COSService_Factory(Provider<Context> contextProvider,
            Provider<COSServiceFactory> serviceFactoryProvider) {
        this.contextProvider = contextProvider;
        this.serviceFactoryProvider = serviceFactoryProvider;
    }

    @Override
    public COSService get() {
        // Whether the same COSServiceFactory comes back each time depends on
        // serviceFactoryProvider, not on this class.
        return newInstance(contextProvider.get(), serviceFactoryProvider.get());
    }

    public static COSService_Factory create(Provider<Context> contextProvider,
            Provider<COSServiceFactory> serviceFactoryProvider) {
        return new COSService_Factory(contextProvider, serviceFactoryProvider);
    }

    /**
     * Static form used when the caller already holds both dependencies.
     */
    public static COSService newInstance(Context context, COSServiceFactory serviceFactory) {
        return new COSService(context, serviceFactory);
    }
}
