/*
 * Builds and holds the application graph behind AppComponent. The builder supplies default
 * modules, and the implementation wires every provider once in initialize, wrapping most in
 * DoubleCheck so the first get creates the object and later gets return it. The providers feed one
 * another: the context provider feeds the database, the service factory and the backup settings,
 * and the service factory feeds both COSService variants. The getters only read these providers,
 * except the credential provider, which is constructed directly.
 */
package app.di;

import android.content.Context;

import app.bucket.BucketConfigManager;
import app.bucket.BucketConfigManagerFactory;
import app.bucket.backup.BackupSettings;
import app.bucket.backup.BackupSettingsFactory;
import app.bucket.backup.BackupStatus;
import app.bucket.backup.BackupStatusFactory;
import cos.login.credential.LoginCredentialProvider;
import cos.login.credential.LoginCredentialProviderFactory;

import com.qcloud.cos.base.coslib.api.ApiService;
import com.qcloud.cos.base.coslib.api.COSService;
import com.qcloud.cos.base.coslib.api.COSServiceFactory;
import com.qcloud.cos.base.coslib.api.COSServiceFactory_Factory;
import com.qcloud.cos.base.coslib.api.COSService_Factory;
import com.qcloud.cos.base.coslib.api.cos.COSApi;
import com.qcloud.cos.base.coslib.db.COSBrowserDatabase;

public final class DaggerAppComponent {

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private AppContextModule contextModule;

        private DatabaseModule databaseModule;

        private ServiceModule serviceModule;

        private Builder() {
        }

        /**
         * The builder has no setters, so the first build always creates all three modules; a
         * second build on the same builder reuses them but yields a separate component with its
         * own singletons.
         */
        public AppComponent build() {
            if (contextModule == null) {
                this.contextModule = new AppContextModule();
            }
            if (databaseModule == null) {
                this.databaseModule = new DatabaseModule();
            }
            if (serviceModule == null) {
                this.serviceModule = new ServiceModule();
            }
            return new AppComponentImpl(contextModule, databaseModule, serviceModule);
        }
    }

    private static final class AppComponentImpl implements AppComponent {

        private javax.inject.Provider<COSBrowserDatabase> databaseProvider;

        private javax.inject.Provider<Context> contextProvider;

        private javax.inject.Provider<COSServiceFactory> serviceFactoryProvider;

        /**
         * Holds the api-package COSService behind ApiService; the cos-package one behind COSApi is
         * cosServiceProvider.
         */
        private javax.inject.Provider<COSService> cosService;

        private javax.inject.Provider<ApiService> apiService;

        private javax.inject.Provider<com.qcloud.cos.base.coslib.api.cos.COSService> cosServiceProvider;

        private javax.inject.Provider<COSApi> cosApiProvider;

        private javax.inject.Provider<BackupSettings> backupSettingsProvider;

        private javax.inject.Provider<BackupStatus> backupStatusProvider;

        private javax.inject.Provider<BucketConfigManager> bucketConfigManagerProvider;

        /**
         * The constructor only delegates; all the wiring lives in initialize.
         */
        private AppComponentImpl(AppContextModule contextModule, DatabaseModule databaseModule, ServiceModule serviceModule) {

            initialize(contextModule, databaseModule, serviceModule);
        }

        @SuppressWarnings("unchecked")
        private void initialize(final AppContextModule contextModule, final DatabaseModule databaseModule, final ServiceModule serviceModule) {
            // contextProvider is assigned inside this call because the following lines read it;
            // moving the assignment later would hand them null. The context provider itself stays
            // uncached.
            this.databaseProvider = dagger.internal.DoubleCheck.provider(DatabaseFactory.create(databaseModule, contextProvider = ContextFactory.create(contextModule)));
            // Both COSService variants share this single memoized service factory, which receives
            // the credential factory instance as well as the context.
            this.serviceFactoryProvider = dagger.internal.DoubleCheck.provider(COSServiceFactory_Factory.create(contextProvider, LoginCredentialProviderFactory.getInstance()));
            this.cosService = dagger.internal.DoubleCheck.provider(COSService_Factory.create(contextProvider, serviceFactoryProvider));
            // This wrapper memoizes ApiService separately from cosService, but both end up holding
            // the same object.
            this.apiService = dagger.internal.DoubleCheck.provider(ApiServiceFactory.create(serviceModule, cosService));
            // Unlike its neighbours, this one is not passed to DoubleCheck.provider; only the COSApi provider
            // built on it is.
            this.cosServiceProvider = com.qcloud.cos.base.coslib.api.cos.COSService_Factory.create(contextProvider, serviceFactoryProvider);
            // Because cosServiceProvider is not memoized, this DoubleCheck is the only cache for
            // the cos-package service.
            this.cosApiProvider = dagger.internal.DoubleCheck.provider(COSApiFactory.create(serviceModule, cosServiceProvider));
            this.backupSettingsProvider = dagger.internal.DoubleCheck.provider(BackupSettingsFactory.create(contextProvider));
            // These two factories are fetched with getInstance and take no dependencies.
            this.backupStatusProvider = dagger.internal.DoubleCheck.provider(BackupStatusFactory.getInstance());
            this.bucketConfigManagerProvider = dagger.internal.DoubleCheck.provider(BucketConfigManagerFactory.getInstance());
        }

        @Override
        public COSApi getCosApi() {
            // Each getter does a single get on its stored provider, so the first call can trigger
            // the whole chain beneath it; for example, getCosApi first builds the service factory
            // and looks up the context.
            return cosApiProvider.get();
        }

        @Override
        public ApiService getApiService() {
            return apiService.get();
        }

        @Override
        public COSServiceFactory getServiceFactory() {
            return serviceFactoryProvider.get();
        }

        @Override
        public COSBrowserDatabase getDatabase() {
            return databaseProvider.get();
        }

        @Override
        public BucketConfigManager getBucketConfigManager() {
            return bucketConfigManagerProvider.get();
        }

        @Override
        public LoginCredentialProvider getLoginCredentialProvider() {
            return new LoginCredentialProvider();
        }

        @Override
        public BackupStatus getBackupStatus() {
            return backupStatusProvider.get();
        }

        @Override
        public BackupSettings getBackupSettings() {
            return backupSettingsProvider.get();
        }
    }

}
