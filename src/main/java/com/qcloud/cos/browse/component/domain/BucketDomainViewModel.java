/*
 * Holds the download-domain and upload-acceleration settings for one bucket and exposes them to
 * the UI as LiveData. setBucketInfo must be called first; fetchDomainInfo then sends three
 * requests (custom source domains, CDN domains, accelerate status). Each callback stores its
 * result and bumps a shared counter, and whichever callback finishes third calls loadDomainConfig.
 * loadDomainConfig loads or creates the bucket's BucketConfigEntity and resets any preference that
 * the fetched lists no longer support. The select and accelerate methods then edit that entity,
 * publish the new state and save it through the bucket config DAO, so they need loadDomainConfig
 * to have run.
 */
package com.qcloud.cos.browse.component.domain;

import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.qcloud.cos.base.coslib.api.ApiService;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetBucketCDNDomainsResult;
import com.qcloud.cos.base.coslib.db.bucketconfig.BucketConfigEntity;
import com.qcloud.cos.base.coslib.db.bucketconfig.DomainType;
import com.qcloud.cos.base.ui.log.LogHelper;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import com.qcloud.cos.base.ui.util.CollectionUtils;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.tencent.cos.xml.model.bucket.GetBucketAccelerateResult;
import com.tencent.cos.xml.model.bucket.GetBucketDomainResult;
import com.tencent.cos.xml.model.tag.AccelerateConfiguration;
import com.tencent.cos.xml.model.tag.DomainConfiguration;

import app.bucket.ComponentHolder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class BucketDomainViewModel extends ViewModel {
    private String region;
    private String bucket;

    /**
     * True while fetchDomainInfo or putAccelerate is waiting on the server; loadDomainConfig and
     * the putAccelerate callback set it back to false.
     */
    private MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private MutableLiveData<AccelerateConfiguration> accelerateConfiguration = new MutableLiveData<>();
    /**
     * Mirrors the local upload preference (preferUploadDomainType == ACCELERATE), not the server
     * status; the server status lives in accelerateConfiguration and is read by
     * isAccelerateEnabled.
     */
    private MutableLiveData<Boolean> accelerateEnabled = new MutableLiveData<>();
    private MutableLiveData<List<String>> cdnDomains = new MutableLiveData<>();
    /**
     * True only when the CDN domain list returned by the server contains getFileEndpoint(); it
     * stays null until the CDN fetch answers, which isDefaultCdnEnabled treats as false.
     */
    private MutableLiveData<Boolean> defaultCdnEnabled = new MutableLiveData<>();
    private MutableLiveData<List<String>> customSourceDomains = new MutableLiveData<>();
    /**
     * Pair of preferred download type and domain; the domain is "" after a reset to the default
     * source.
     */
    private MutableLiveData<Pair<DomainType, String>> domainSelection = new MutableLiveData<>();
    private ApiService apiService;

    /**
     * Assigned only in loadDomainConfig. selectDomain, selectDomainType, getCustomDomains,
     * updateAccelerateLocally and the disabling branch of putAccelerate dereference it without a
     * null check, so they must run after the fetch completes.
     */
    private BucketConfigEntity bucketConfigEntity;

    public BucketDomainViewModel() {
        apiService = ComponentHolder.getInstance().getApiService();
    }

    /**
     * Runs once all three fetches have answered, so the domain lists and accelerate config it
     * reads are already set. It validates the stored preference against them. Example: the stored
     * type is CUSTOM_CDN with domain "cdn-a", but the CDN list is now ["cdn-b"], so it falls back
     * to DEFAULT_SOURCE with "".
     */
    private void loadDomainConfig() {
        loading.setValue(false);
        // Looked up by bucket name alone. When no record exists, a new entity is built but not
        // saved here; it is first saved by a later select or accelerate call.
        bucketConfigEntity = ComponentHolder.getInstance().getBucketConfigDao().findByBucket(bucket);
        LogHelper.debug(BucketDomainViewModel.class, "load %s bucketConfigEntity in Db %s ", bucket, bucketConfigEntity);
        if (bucketConfigEntity == null) {
            bucketConfigEntity = BucketConfigEntity.create(ComponentHolder.getInstance().getAccountManager().getUserId(), region, bucket);
        }

        List<String> customSourceDomainList = getCustomSourceDomainList();
        List<String> cdnDomainList = getCdnDomainList();
        boolean defaultCdnEnable = isDefaultCdnEnabled();
        PathUtils.logList("BucketDomainViewModel", customSourceDomainList);
        AccelerateConfiguration config = accelerateConfiguration.getValue();
        // The three checks run in order, and a reset sets the type to DEFAULT_SOURCE, so at most
        // one of them can fire.
        if (bucketConfigEntity.preferDownloadDomainType == DomainType.DEFAULT_CDN && !defaultCdnEnable) {
            // 默认的CDN不可用， 也重置为默认的源站
            resetToDefaultSource(bucketConfigEntity);
        }
        if (bucketConfigEntity.preferDownloadDomainType == DomainType.CUSTOM_CDN && !cdnDomainList.contains(bucketConfigEntity.preferDownloadDomain)) {
            // 自定义CDN列表不可用， 也重置为默认的源站
            resetToDefaultSource(bucketConfigEntity);
        }
        if (bucketConfigEntity.preferDownloadDomainType == DomainType.CUSTOM_SOURCE && !customSourceDomainList.contains(bucketConfigEntity.preferDownloadDomain)) {
            // 如果自定义的domain 当前不可用则重置为默认
            resetToDefaultSource(bucketConfigEntity);
        }

        // 加速被关闭
        if (config != null && !"Enabled".equalsIgnoreCase(config.status)) {
            // Covers any status other than "Enabled", for example "Suspended". If the accelerate
            // fetch failed, config is null and the stored upload preference is kept.
            bucketConfigEntity.preferUploadDomainType = DomainType.DEFAULT_SOURCE;
        }
        LogHelper.debug(BucketDomainViewModel.class, "fetch domain config success %s ", bucketConfigEntity);
        domainSelection.setValue(new Pair<>(bucketConfigEntity.preferDownloadDomainType, bucketConfigEntity.preferDownloadDomain));
        // Derived from the possibly reset local preference, so a suspended bucket always shows
        // acceleration as off.
        accelerateEnabled.setValue(bucketConfigEntity.preferUploadDomainType == DomainType.ACCELERATE);
    }

    private void showLoading() {
        loading.setValue(true);
    }

    private void resetToDefaultSource(BucketConfigEntity entity) {
        entity.preferDownloadDomainType = DomainType.DEFAULT_SOURCE;
        entity.preferDownloadDomain = "";
    }

    /**
     * A null value means the CDN fetch has not answered yet, and it counts as disabled.
     */
    private boolean isDefaultCdnEnabled() {
        Boolean enabled = defaultCdnEnabled.getValue();
        return enabled != null ? enabled.booleanValue() : false;
    }

    public LiveData<Pair<DomainType, String>> getDomainSelection() {
        return domainSelection;
    }

    public LiveData<AccelerateConfiguration> getAccelerateConfiguration() {
        return accelerateConfiguration;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    /**
     * The domain is applied only if it belongs to the list of the current type; a CDN domain
     * passed while the type is CUSTOM_SOURCE is ignored. The selection is still republished and
     * saved either way.
     */
    public void selectDomain(String domain) {
        // 选择域名
        List<String> customSourceDomainList = getCustomSourceDomainList();
        List<String> cdnDomainList = getCdnDomainList();
        if (bucketConfigEntity.preferDownloadDomainType == DomainType.CUSTOM_SOURCE && customSourceDomainList.contains(domain)) {
            bucketConfigEntity.preferDownloadDomain = domain;
        } else if (bucketConfigEntity.preferDownloadDomainType == DomainType.CUSTOM_CDN && cdnDomainList.contains(domain)) {
            bucketConfigEntity.preferDownloadDomain = domain;
        }
        // 在这里不会更改 type
        domainSelection.setValue(new Pair<>(bucketConfigEntity.preferDownloadDomainType, bucketConfigEntity.preferDownloadDomain));
        ComponentHolder.getInstance().getBucketConfigDao().save(bucketConfigEntity);
    }

    /**
     * For the custom types, the first domain of the matching list becomes the preference. For the
     * default types, or when the list is empty, preferDownloadDomain keeps its previous value.
     */
    public void selectDomainType(String domainType) {
        DomainType type = DomainType.fromString(domainType);
        bucketConfigEntity.preferDownloadDomainType = type;
        List<String> customSourceDomainList = getCustomSourceDomainList();
        List<String> cdnDomainList = getCdnDomainList();
        if (type == DomainType.CUSTOM_CDN && !cdnDomainList.isEmpty()) {
            bucketConfigEntity.preferDownloadDomain = cdnDomainList.get(0);
        }
        if (type == DomainType.CUSTOM_SOURCE && !customSourceDomainList.isEmpty()) {
            bucketConfigEntity.preferDownloadDomain = customSourceDomainList.get(0);
        }
        domainSelection.setValue(new Pair<>(bucketConfigEntity.preferDownloadDomainType, bucketConfigEntity.preferDownloadDomain));
        ComponentHolder.getInstance().getBucketConfigDao().save(bucketConfigEntity);
    }

    /**
     * Only a Wrapper result counts as success and updates accelerateConfiguration; loading is
     * cleared in every case. Disabling changes the local upload preference right away, without
     * waiting for the server. Enabling leaves it alone; updateAccelerateLocally does that.
     */
    public void putAccelerate(boolean enable) {
        loading.setValue(true);
        LiveData<ValueFactory<Boolean>> result = apiService.putBucketAccelerate(region, bucket, enable);
        result.observeForever(new Observer<ValueFactory<Boolean>>() {
            @Override
            public void onChanged(ValueFactory<Boolean> booleanValueFactory) {
                // The observer removes itself so it handles only the first value the request
                // emits.
                result.removeObserver(this);
                if (booleanValueFactory instanceof Wrapper) {
                    AccelerateConfiguration configuration = new AccelerateConfiguration();
                    configuration.status = enable ? "Enabled" : "Suspended";
                    accelerateConfiguration.setValue(configuration);
                }
                loading.setValue(false);
            }
        });

        if (!enable) {
            if (bucketConfigEntity.preferUploadDomainType == DomainType.ACCELERATE) {
                // 恢复成默认的
                bucketConfigEntity.preferUploadDomainType = DomainType.DEFAULT_SOURCE;
                accelerateEnabled.setValue(false);
                // 更新到db
                ComponentHolder.getInstance().getBucketConfigDao().save(bucketConfigEntity);
            }
        }
    }

    /**
     * Changes only the local upload preference and saves it; no request is sent to the server.
     */
    public void updateAccelerateLocally(boolean enable) {
        DomainType nextDomainType = enable ? DomainType.ACCELERATE : DomainType.DEFAULT_SOURCE;
        bucketConfigEntity.preferUploadDomainType = nextDomainType;
        accelerateEnabled.setValue(enable);
        ComponentHolder.getInstance().getBucketConfigDao().save(bucketConfigEntity);
    }

    public void setBucketInfo(String region, String bucket) {
        this.region = region;
        this.bucket = bucket;
    }

    public String getAccelerateEndpoint() {
        return String.format("https://%s.cos.accelerate.myqcloud.com", bucket);
    }

    public String getRegionEndpoint() {
        return String.format("https://%s.cos.%s.myqcloud.com", bucket, region);
    }

    /**
     * No scheme, because it is compared as-is against entries in the CDN domain list; bucket
     * "demo-1" gives "demo-1.file.myqcloud.com".
     */
    public String getFileEndpoint() {
        return String.format("%s.file.myqcloud.com", bucket);
    }

    /**
     * Falls back to an empty list so callers can use contains and isEmpty before the CDN fetch has
     * answered.
     */
    public List<String> getCdnDomainList() {
        List<String> cdnList = cdnDomains.getValue();
        if (cdnList == null) {
            return CollectionUtils.listOf(new String[0]);
        }
        return cdnList;
    }

    public List<String> getCustomSourceDomainList() {
        List<String> customSourceList = customSourceDomains.getValue();
        if (customSourceList == null) {
            return CollectionUtils.listOf(new String[0]);
        }
        return customSourceList;
    }

    /**
     * Returns the list for the current custom type; the default types get a new empty list.
     */
    public List<String> getCustomDomains() {
        List<String> result;
        if (bucketConfigEntity.preferDownloadDomainType == DomainType.CUSTOM_SOURCE) {
            result = getCustomSourceDomainList();
        } else if (bucketConfigEntity.preferDownloadDomainType == DomainType.CUSTOM_CDN) {
            result = getCdnDomainList();
        } else {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * DEFAULT_SOURCE is always listed first, and the other types appear only when available.
     * Example: default CDN off, one custom source and two CDN domains gives the display names of
     * DEFAULT_SOURCE, CUSTOM_SOURCE and CUSTOM_CDN, in that order.
     */
    public List<String> getDomainTypes() {
        List<String> result = new LinkedList<>();
        List<String> customSourceDomainList = getCustomSourceDomainList();
        List<String> cdnDomainList = getCdnDomainList();
        boolean defaultCdnEnabled = isDefaultCdnEnabled();
        result.add(DomainType.DEFAULT_SOURCE.getDisplayName());
        if (defaultCdnEnabled) {
            result.add(DomainType.DEFAULT_CDN.getDisplayName());
        }
        if (!customSourceDomainList.isEmpty()) {
            result.add(DomainType.CUSTOM_SOURCE.getDisplayName());
        }
        if (!cdnDomainList.isEmpty()) {
            result.add(DomainType.CUSTOM_CDN.getDisplayName());
        }
        return result;
    }


    /**
     * The three requests may answer in any order. Each callback increments the shared counter, and
     * only the one that reaches 3 runs loadDomainConfig. If a request never emits,
     * loadDomainConfig never runs and loading stays true.
     */
    public void fetchDomainInfo() {
        // 1. 显示 loading
        showLoading();
        // 计数器
        AtomicInteger atomicInteger = new AtomicInteger(0);
        // 2. 获取存储桶的自定义源站域名
        LiveData<ValueFactory<GetBucketDomainResult>> domains = apiService.getBucketDomains(region, bucket);
        domains.observeForever(new Observer<ValueFactory<GetBucketDomainResult>>() {
            @Override
            public void onChanged(ValueFactory<GetBucketDomainResult> getBucketDomainResultValueFactory) {
                // 删除旧的观察者
                domains.removeObserver(this);
                if (getBucketDomainResultValueFactory instanceof Wrapper) {
                    GetBucketDomainResult result = ((Wrapper<GetBucketDomainResult>) getBucketDomainResultValueFactory).getValue();

                    List<String> domainList = new LinkedList<>();
                    // Rules with a blank name are skipped.
                    for (DomainConfiguration.DomainRule rule : result.domainConfiguration.domainRules) {
                        if (!TextUtils.isEmpty(rule.name)) {
                            domainList.add(rule.name);
                        }
                    }
                    customSourceDomains.setValue(domainList);
                } else {
                    // A failed request is stored as an empty list, so loadDomainConfig resets a
                    // CUSTOM_SOURCE preference.
                    customSourceDomains.setValue(new ArrayList<>());
                }
                if (atomicInteger.addAndGet(1) == 3) {
                    // 最后一个执行回调的时候， 加载 bucketConfigEntity
                    loadDomainConfig();
                }
            }
        });

        // 3. 获取默认的cdn信息
        LiveData<ValueFactory<GetBucketCDNDomainsResult>> bucketCDNDomainList = apiService.getBucketCDNDomains(region, bucket);
        bucketCDNDomainList.observeForever(new Observer<ValueFactory<GetBucketCDNDomainsResult>>() {
            @Override
            public void onChanged(ValueFactory<GetBucketCDNDomainsResult> getBucketCDNDomainsResultValueFactory) {
                bucketCDNDomainList.removeObserver(this);
                if (getBucketCDNDomainsResultValueFactory instanceof Wrapper) {
                    GetBucketCDNDomainsResult result = ((Wrapper<GetBucketCDNDomainsResult>) getBucketCDNDomainsResultValueFactory).getValue();
                    List<String> domainList = new LinkedList<>();
                    for (String domain : result.mDomains) {
                        // The bucket's default CDN domain is kept out of the custom CDN list and
                        // reported separately through defaultCdnEnabled.
                        if (!domain.equals(getFileEndpoint())) {
                            domainList.add(domain);
                        }
                    }
                    defaultCdnEnabled.setValue(result.mDomains.contains(getFileEndpoint()));
                    cdnDomains.setValue(domainList);
                } else {
                    defaultCdnEnabled.setValue(false);
                    cdnDomains.setValue(new ArrayList<>());
                }

                if (atomicInteger.addAndGet(1) == 3) {
                    // 最后一个执行回调的时候， 加载 bucketConfigEntity
                    loadDomainConfig();
                }
            }
        });

        // 4. 获取存储桶加速
        LiveData<ValueFactory<GetBucketAccelerateResult>> bucketAccelerate = apiService.getBucketAccelerate(region, bucket);
        bucketAccelerate.observeForever(new Observer<ValueFactory<GetBucketAccelerateResult>>() {
            @Override
            public void onChanged(ValueFactory<GetBucketAccelerateResult> getBucketAccelerateResultValueFactory) {
                bucketAccelerate.removeObserver(this);
                if (getBucketAccelerateResultValueFactory instanceof Wrapper) {
                    GetBucketAccelerateResult result = ((Wrapper<GetBucketAccelerateResult>) getBucketAccelerateResultValueFactory).getValue();
                    accelerateConfiguration.setValue(result.accelerateConfiguration);
                } else {
                    // A null value here makes loadDomainConfig leave the upload preference
                    // untouched.
                    accelerateConfiguration.setValue(null);
                }

                if (atomicInteger.addAndGet(1) == 3) {
                    // 最后一个执行回调的时候， 加载 bucketConfigEntity
                    loadDomainConfig();
                }
            }
        });
    }

    /**
     * Reads the server-side status, unlike getAccelerateEnabled, which follows the local upload
     * preference.
     */
    public boolean isAccelerateEnabled() {
        AccelerateConfiguration config = accelerateConfiguration.getValue();
        return config != null && "Enabled".equalsIgnoreCase(config.status);
    }

    public LiveData<Boolean> getAccelerateEnabled() {
        return accelerateEnabled;
    }

    public LiveData<List<String>> getCustomSourceDomains() {
        return customSourceDomains;
    }

    public LiveData<List<String>> getCdnDomains() {
        return cdnDomains;
    }

    public LiveData<Boolean> getDefaultCdnEnabled() {
        return defaultCdnEnabled;
    }
}
