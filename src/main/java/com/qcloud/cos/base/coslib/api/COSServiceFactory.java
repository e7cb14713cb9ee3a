/*
 * Lazily builds COS XML services, CI services and transfer managers, cached per region and
 * accelerate flag, plus a single cloud API service. All of them sign through one
 * BasicLifecycleCredentialProvider whose credentials come from LoginCredentialProvider. Every
 * cache access and clear is synchronized on the factory, so lookups and resets never interleave. A
 * login listener registered in the constructor calls clear, which empties every cache and swaps in
 * a new credential provider, so objects built afterwards don't reuse the previous account's
 * credentials. Each transfer manager is layered on the cached service for the same key.
 */
package com.qcloud.cos.base.coslib.api;

import android.content.Context;

import com.qcloud.cos.base.coslib.api.cloudAPI.CloudAPIService;
import com.tencent.cos.xml.CIService;
import com.tencent.cos.xml.CosXmlBaseService;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.common.Region;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import cos.login.credential.LoginCredentialProvider;

/**
 * Builds the storage, CI, transfer and cloud API services from the signed-in account's
 * credentials, one per region (normal or accelerate), and drops them when the account changes.
 */
@Singleton
public class COSServiceFactory {

    /**
     * Used whenever a caller passes a null region.
     */
    private static final String DEFAULT_REGION = Region.AP_Guangzhou.getRegion();

    private final Context context;
    private final LoginCredentialProvider loginCredentialProvider;
    /**
     * Not final because clear replaces it; services already handed out keep the provider they were
     * built with.
     */
    private BasicLifecycleCredentialProvider credentialProvider;
    private final Map<String, CosXmlService> services = new HashMap<>();
    private final Map<String, TransferManager> transferManagers = new HashMap<>();
    private final Map<String, CIService> ciServices = new HashMap<>();
    private CloudAPIService cloudAPIService;

    @Inject
    public COSServiceFactory(Context context, LoginCredentialProvider loginCredentialProvider) {
        this.context = context;
        this.loginCredentialProvider = loginCredentialProvider;
        this.credentialProvider = newCredentialProvider();
        // Any login change on the credential provider empties every cache held here.
        loginCredentialProvider.addLoginListener(this::clear);
    }

    private BasicLifecycleCredentialProvider newCredentialProvider() {
        return new BasicLifecycleCredentialProvider() {
            @Override
            protected QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException {
                // Called by the lifecycle provider when it needs credentials; each call goes to
                // the login provider.
                return loginCredentialProvider.fetchCredentials();
            }
        };
    }

    public synchronized void clear() {
        services.clear();
        transferManagers.clear();
        ciServices.clear();
        cloudAPIService = null;
        // A new provider starts with no cached credentials.
        credentialProvider = newCredentialProvider();
    }

    public synchronized CosXmlService getService(String region, boolean accelerate) {
        if (region == null) {
            region = DEFAULT_REGION;
        }
        // For a region "r", accelerate true and false give the keys "r/true" and "r/false", so
        // accelerated and normal endpoints get separate services.
        String key = region + "/" + accelerate;
        CosXmlService service = services.get(key);
        if (service == null) {
            CosXmlServiceConfig config = new CosXmlServiceConfig.Builder()
                    .setRegion(region)
                    .isHttps(true)
                    .setAccelerate(accelerate)
                    .builder();
            service = new CosXmlService(context, config, credentialProvider);
            services.put(key, service);
        }
        return service;
    }

    public synchronized CloudAPIService getCloudAPIService(boolean accelerate) {
        if (cloudAPIService == null) {
            cloudAPIService = new CloudAPIService(credentialProvider);
        }
        return cloudAPIService;
    }

    public synchronized CIService getCIService(String region) {
        if (region == null) {
            region = DEFAULT_REGION;
        }
        CIService ciService = ciServices.get(region);
        if (ciService == null) {
            // CI services are keyed by region alone and never set accelerate.
            CosXmlServiceConfig config = new CosXmlServiceConfig.Builder()
                    .setRegion(region)
                    .isHttps(true)
                    .builder();
            ciService = new CIService(context, config, credentialProvider);
            ciServices.put(region, ciService);
        }
        return ciService;
    }

    public synchronized TransferManager getTransferManager(String region, boolean accelerate) {
        if (region == null) {
            region = DEFAULT_REGION;
        }
        String key = region + "/" + accelerate;
        TransferManager transferManager = transferManagers.get(key);
        if (transferManager == null) {
            // getService runs under the same lock, which Java lets this thread take again, so the
            // manager wraps the service cached for the same key and uses a default TransferConfig.
            transferManager = new TransferManager(getService(region, accelerate), new TransferConfig.Builder().build());
            transferManagers.put(key, transferManager);
        }
        return transferManager;
    }

    public TransferManager getAccelerateTransferManager() {
        return getTransferManager(DEFAULT_REGION, true);
    }

    /**
     * Requests sent through these managers carry their own region; the bucket only names the caller.
     */
    public TransferManager getDownloadTransferManager(String bucket) {
        return getTransferManager(DEFAULT_REGION, false);
    }

    public TransferManager getUploadTransferManager(String bucket) {
        return getTransferManager(DEFAULT_REGION, false);
    }

    public TransferManager getDefaultTransferManager(boolean accelerate) {
        return getTransferManager(DEFAULT_REGION, accelerate);
    }

    public TransferManager getBackupTransferManager(boolean accelerate) {
        return getTransferManager(DEFAULT_REGION, accelerate);
    }

    public CosXmlBaseService getDownloadCosXmlService(String bucket, boolean withDuration) {
        return getService(DEFAULT_REGION, false);
    }

    /**
     * Goes straight to the login provider on every call, skipping the caching lifecycle provider.
     */
    public SessionQCloudCredentials getRefreshCredentials() throws QCloudClientException {
        return loginCredentialProvider.fetchCredentials();
    }
}
