package app.di;

import com.qcloud.cos.base.coslib.api.ApiService;
import com.qcloud.cos.base.coslib.api.COSService;
import com.qcloud.cos.base.coslib.api.cos.COSApi;

import javax.inject.Singleton;

/**
 * Binds concrete COS services to their API interfaces; each method returns its argument unchanged.
 */
public class ServiceModule {
    /**
     * Provide the cos browser's api service.
     * @return api service
     */
    @Singleton
    public ApiService provideApiService(COSService cosService) {
        return cosService;
    }

    /**
     * Provide the cos browser's api.
     * @return cos api
     */
    @Singleton
    public COSApi provideCosApi(com.qcloud.cos.base.coslib.api.cos.COSService cosService) {
        return cosService;
    }
}
