package app.di;

import app.bucket.BucketConfigManager;
import app.bucket.backup.BackupSettings;
import app.bucket.backup.BackupStatus;
import cos.login.credential.LoginCredentialProvider;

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
}
