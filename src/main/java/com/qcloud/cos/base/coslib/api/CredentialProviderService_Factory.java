/*
 * Dagger factory for CredentialProviderService. get reads a Context from the injected provider and
 * builds a new service on every call, and the static newInstance does the same from a Context
 * passed in directly.
 */
package com.qcloud.cos.base.coslib.api;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CredentialProviderService_Factory implements Factory<CredentialProviderService> {
    private final Provider<Context> contextProvider;

    public CredentialProviderService_Factory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public CredentialProviderService get() {
        return newInstance(contextProvider.get());
    }

    public static CredentialProviderService_Factory create(Provider<Context> contextProvider) {
        return new CredentialProviderService_Factory(contextProvider);
    }

    public static CredentialProviderService newInstance(Context context) {
        return new CredentialProviderService(context);
    }
}
