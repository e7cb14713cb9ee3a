/*
 * Declares the application-wide dependency graph: eight abstract getters, implemented by
 * DaggerAppComponent, plus default methods that forward to them under other names. The aliases
 * create nothing themselves; each returns exactly what its target getter returns, so where the
 * target is memoized every alias yields the same object. Only getBackupService and
 * getAccountManager reach outside the graph, to other holders.
 */
package app.di;

import app.bucket.BucketConfigManager;
import app.bucket.backup.BackupSettings;
import app.bucket.backup.BackupStatus;
import cos.login.credential.LoginCredentialProvider;
import app.login.di.LoginComponentHolder;
import app.login2.LoginManager;

import com.qcloud.cos.base.coslib.api.ApiService;
import com.qcloud.cos.base.coslib.api.COSServiceFactory;
import com.qcloud.cos.base.coslib.api.cos.COSApi;
import com.qcloud.cos.base.coslib.db.COSBrowserDatabase;

import javax.inject.Singleton;

/**
 * Application-wide graph. In DaggerAppComponent getLoginCredentialProvider builds a new object on
 * every call; the others read stored providers.
 */
@Singleton
public interface AppComponent {
    /**
     * Provide the CosApi service.
     * @return CosApi
     */
    COSApi getCosApi();

    /**
     * Provide the ApiService service.
     * @return ApiService
     */
    ApiService getApiService();

    /**
     * Provide the COSServiceFactory service.
     * @return COSServiceFactory
     */
    COSServiceFactory getServiceFactory();

    /**
     * Provide the COSBrowserDatabase database.
     * @return COSBrowserDatabase
     */
    COSBrowserDatabase getDatabase();

    /**
     *  Provides the BucketConfigManager.
     * @return BucketConfigManager
     */
    BucketConfigManager getBucketConfigManager();

    /**
     *  Provides a new LoginCredentialProvider.
     * @return LoginCredentialProvider
     */
    LoginCredentialProvider getLoginCredentialProvider();

    /**
     * Provides the BackupStatus.
     * @return BackupStatus
     */
    BackupStatus getBackupStatus();

    /**
     * Provides the BackupSettings.
     * @return BackupSettings
     */
    BackupSettings getBackupSettings();

    /**
     * Each of these twelve names returns what getApiService returns, which in DaggerAppComponent
     * is one memoized object: the api-package COSService passed through ServiceModule.
     */
    default ApiService apiService() { return getApiService(); }
    default ApiService getApi() { return getApiService(); }
    default ApiService getCloudApi() { return getApiService(); }
    default ApiService getBucketService() { return getApiService(); }
    default ApiService getRepository() { return getApiService(); }
    default ApiService getUserService() { return getApiService(); }
    default ApiService getObjectRepository() { return getApiService(); }
    default ApiService getCosRepository() { return getApiService(); }
    default ApiService objectRepository() { return getApiService(); }
    default ApiService getCosService() { return getApiService(); }
    default ApiService getUrlProvider() { return getApiService(); }
    default ApiService transferManager() { return getApiService(); }

    /**
     * These four return the COSApi from getCosApi, which DaggerAppComponent backs with the
     * cos-package COSService rather than the ApiService object.
     */
    default COSApi getBucketApi() { return getCosApi(); }
    default COSApi getObjectApi() { return getCosApi(); }
    default COSApi versionService() { return getCosApi(); }
    default COSApi getObjectMetaRepository() { return getCosApi(); }

    /**
     * Three names for the single service factory that both COSService variants are built from.
     */
    default COSServiceFactory getServiceManager() { return getServiceFactory(); }
    default COSServiceFactory getClientManager() { return getServiceFactory(); }
    default COSServiceFactory getCloudAPIFacade() { return getServiceFactory(); }

    /**
     * Forwards to getLoginCredentialProvider; unlike the other aliases, its target has no memoized
     * object to share.
     */
    default LoginCredentialProvider getCredentialProvider() { return getLoginCredentialProvider(); }

    /**
     * Both return the BucketConfigManager, created once from BucketConfigManagerFactory's
     * instance.
     */
    default BucketConfigManager getBucketConfigDao() { return getBucketConfigManager(); }
    default BucketConfigManager bucketConfigs() { return getBucketConfigManager(); }

    /**
     * Eleven names for the same BackupSettings object, built from the application context on the
     * first request.
     */
    default BackupSettings backupSettings() { return getBackupSettings(); }
    default BackupSettings getConfigStore() { return getBackupSettings(); }
    default BackupSettings getConfigManager() { return getBackupSettings(); }
    default BackupSettings getConfig() { return getBackupSettings(); }
    default BackupSettings appConfig() { return getBackupSettings(); }
    default BackupSettings getAccount() { return getBackupSettings(); }
    default BackupSettings getSettings() { return getBackupSettings(); }
    default BackupSettings getBrowseSettings() { return getBackupSettings(); }
    default BackupSettings getStorage() { return getBackupSettings(); }
    default BackupSettings getPaths() { return getBackupSettings(); }
    default BackupSettings getConfigService() { return getBackupSettings(); }
    /**
     * Bypasses the component: the result comes from BackupManager's singleton session, not from
     * any provider here.
     */
    default app.backup.session.model.BackupController getBackupService() { return app.backup.session.BackupManager.getInstance().getSession(); }

    /**
     * Also outside this graph: the LoginManager comes from the login component held by
     * LoginComponentHolder.
     */
    default LoginManager getAccountManager() { return LoginComponentHolder.get().getLoginManager(); }
}
