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
 * Application-wide graph. Go by the return types: getAnalytics gives a LoginCredentialProvider,
 * getTaskHelper a BackupStatus, getFileLocator BackupSettings and getSyncManager a
 * BucketConfigManager. In DaggerAppComponent getAnalytics builds a new object on every call; the
 * others read stored providers.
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
     *  Provides the BucketConfigManager sync manager.
     * @return BucketConfigManager
     */
    BucketConfigManager getSyncManager();

    /**
     *  Provides a new LoginCredentialProvider.
     * @return LoginCredentialProvider
     */
    LoginCredentialProvider getAnalytics();

    /**
     * Provides the BackupStatus TaskHelper.
     * @return BackupStatus
     */
    BackupStatus getTaskHelper();

    /**
     * Provides the BackupSettings fileLocator.
     * @return BackupSettings
     */
    BackupSettings getFileLocator();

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

    default COSApi getBucketApi() { return getCosApi(); }
    default COSApi getObjectApi() { return getCosApi(); }
    default COSApi versionService() { return getCosApi(); }
    default COSApi getObjectMetaRepository() { return getCosApi(); }

    default COSServiceFactory getServiceManager() { return getServiceFactory(); }
    default COSServiceFactory getClientManager() { return getServiceFactory(); }
    default COSServiceFactory getCloudAPIFacade() { return getServiceFactory(); }

    default LoginCredentialProvider getCredentialProvider() { return getAnalytics(); }

    default BucketConfigManager getBucketConfigDao() { return getSyncManager(); }
    default BucketConfigManager bucketConfigs() { return getSyncManager(); }

    default BackupSettings getBackupSettings() { return getFileLocator(); }
    default BackupSettings backupSettings() { return getFileLocator(); }
    default BackupSettings getConfigStore() { return getFileLocator(); }
    default BackupSettings getConfigManager() { return getFileLocator(); }
    default BackupSettings getConfig() { return getFileLocator(); }
    default BackupSettings appConfig() { return getFileLocator(); }
    default BackupSettings getAccount() { return getFileLocator(); }
    default BackupSettings getSettings() { return getFileLocator(); }
    default BackupSettings getBrowseSettings() { return getFileLocator(); }
    default BackupSettings getStorage() { return getFileLocator(); }
    default BackupSettings getPaths() { return getFileLocator(); }
    default BackupSettings getConfigService() { return getFileLocator(); }
    default app.backup.session.model.BackupController getBackupService() { return app.backup.session.BackupManager.getInstance().getSession(); }

    default LoginManager getAccountManager() { return LoginComponentHolder.get().getLoginManager(); }
}
