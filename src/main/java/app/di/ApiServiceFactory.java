/*
 * Supplies ApiService to the generated graph by taking an api-package COSService from the injected
 * provider and returning it through ServiceModule. DaggerAppComponent wraps this factory in
 * DoubleCheck, so its get runs only on the first request.
 */
package app.di;

import com.qcloud.cos.base.coslib.api.ApiService;
import com.qcloud.cos.base.coslib.api.COSService;

import javax.inject.Provider;

public final class ApiServiceFactory implements dagger.internal.Factory<ApiService> {
    private final ServiceModule module;

    private final Provider<COSService> serviceProvider;

    public ApiServiceFactory(ServiceModule module, Provider<COSService> serviceProvider) {
        this.module = module;
        this.serviceProvider = serviceProvider;
    }

    @Override
    public ApiService get() {
        return provideApiService(module, serviceProvider.get());
    }

    public static ApiServiceFactory create(ServiceModule module, Provider<COSService> serviceProvider) {
        return new ApiServiceFactory(module, serviceProvider);
    }

    /**
     * The module call's return value is not used; the argument itself is null-checked, throwing
     * NullPointerException when null, and then returned.
     */
    public static ApiService provideApiService(ServiceModule instance, COSService cosService) {
        instance.provideApiService(cosService);
        dagger.internal.Preconditions.checkNotNull(cosService);
        return cosService;
    }
}
