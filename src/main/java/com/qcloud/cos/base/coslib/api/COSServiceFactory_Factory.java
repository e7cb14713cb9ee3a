/*
 * Dagger factory for COSServiceFactory. It caches nothing itself: every get() pulls fresh values
 * from both providers and constructs a new object through newInstance.
 */
package com.qcloud.cos.base.coslib.api;

import android.content.Context;

import cos.login.credential.LoginCredentialProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class COSServiceFactory_Factory implements Factory<COSServiceFactory> {
    private final Provider<Context> contextProvider;

    private final Provider<LoginCredentialProvider> loginCredentialProvider;

    public COSServiceFactory_Factory(Provider<Context> contextProvider,
            Provider<LoginCredentialProvider> loginCredentialProvider) {
        this.contextProvider = contextProvider;
        this.loginCredentialProvider = loginCredentialProvider;
    }

    @Override
    public COSServiceFactory get() {
        // Each call builds a new COSServiceFactory, which also registers a new login listener in
        // its constructor.
        return newInstance(contextProvider.get(), loginCredentialProvider.get());
    }

    public static COSServiceFactory_Factory create(Provider<Context> contextProvider,
            Provider<LoginCredentialProvider> loginCredentialProvider) {
        // create only stores the providers; nothing is resolved until get() runs.
        return new COSServiceFactory_Factory(contextProvider, loginCredentialProvider);
    }

    public static COSServiceFactory newInstance(Context context, LoginCredentialProvider loginCredentialProvider) {
        return new COSServiceFactory(context, loginCredentialProvider);
    }
}
