/*
 * Supplies COSApi through ServiceModule.provideCosApi from the cos-package COSService. That type
 * is distinct from the api-package COSService used by ApiServiceFactory, so the component builds a
 * separate provider chain for it.
 */
package app.di;

import com.qcloud.cos.base.coslib.api.cos.COSApi;

import javax.inject.Provider;

public final class COSApiFactory implements dagger.internal.Factory<COSApi> {
    private final ServiceModule module;

    private final Provider<com.qcloud.cos.base.coslib.api.cos.COSService> serviceProvider;

    public COSApiFactory(ServiceModule module, Provider<com.qcloud.cos.base.coslib.api.cos.COSService> serviceProvider) {
        this.module = module;
        this.serviceProvider = serviceProvider;
    }

    @Override
    public COSApi get() {
        return provideCosApi(module, serviceProvider.get());
    }

    public static COSApiFactory create(ServiceModule module, Provider<com.qcloud.cos.base.coslib.api.cos.COSService> serviceProvider) {
        return new COSApiFactory(module, serviceProvider);
    }

    /**
     * The module call's result is not used; the given service is null-checked, throwing
     * NullPointerException when absent, and returned as the COSApi.
     */
    public static COSApi provideCosApi(ServiceModule instance, com.qcloud.cos.base.coslib.api.cos.COSService cosService) {
        instance.provideCosApi(cosService);
        dagger.internal.Preconditions.checkNotNull(cosService);
        return cosService;
    }
}
