/*
 * Gathers bucket-level operations behind LiveData. Copy and move run a CopyObjectsTask on the disk
 * executor, while preview and page fetches run their tasks on the calling thread. Domain lookups
 * go through NetworkBoundResource, backed by in-memory maps. Uploads are packed into a
 * TransferTask and sent as a broadcast Intent. The two domain caches are keyed by bucket name only
 * and last as long as this instance, which the DoubleCheck provider keeps to one per component.
 * Both upload paths end in sendTransferBroadcast, which logs the parsed task and then sends the
 * intent.
 */
package com.qcloud.cos.browse.repository;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.qcloud.cos.base.coslib.api.ApiService;
import com.qcloud.cos.base.coslib.api.COSObjectDetail;
import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetBucketCDNDomainsRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetBucketCDNDomainsResult;
import com.qcloud.cos.base.coslib.api.result.BatchOperationResult;
import com.qcloud.cos.base.coslib.transfer.TransferIntentFormatter;
import com.qcloud.cos.base.coslib.transfer.TransferItem;
import com.qcloud.cos.base.coslib.transfer.TransferTask;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.ExecutorProvider;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.resource.network.NetworkBoundResource;
import com.qcloud.cos.base.ui.log.LogHelper;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.throttle.KeyedIntervalGate;
import com.qcloud.cos.base.ui.util.UriUtils;
import com.qcloud.cos.browse.task.CopyObjectsTask;
import com.qcloud.cos.browse.task.DocumentPreviewTask;
import com.qcloud.cos.browse.task.ObjectPreviewTask;
import com.qcloud.cos.browse.resource.filter.ResourceLocation;
import com.tencent.cos.xml.model.bucket.GetBucketDomainRequest;
import com.tencent.cos.xml.model.bucket.GetBucketDomainResult;

import app.cos.lib.core.BrowserEndpoint;
import app.bucket.ComponentHolder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
@Deprecated
public class DomainRepository {
    private ExecutorProvider executor;
    private ApiService apiService;
    /**
     * Keyed by bucket name alone, so the same name in two regions shares one entry. Because
     * ConcurrentHashMap rejects null keys and values, the code below checks for null before get
     * and put.
     */
    private Map<String, GetBucketCDNDomainsResult> cdnDomainCache = new ConcurrentHashMap<>();
    private Map<String, GetBucketDomainResult> domainCache = new ConcurrentHashMap<>();
    private Map<String, String> previewCache = new ConcurrentHashMap<>();
    private KeyedIntervalGate<String> textCache;

    @Inject
    public DomainRepository() {
        // Collaborators come from application-wide singletons when this object is built, so
        // CosApplication and ComponentHolder must be ready before the first instance is created.
        executor = CosApplication.getInstance().getExecutors();
        apiService = ComponentHolder.getInstance().getApiService();
        ComponentHolder.getInstance().getBucketConfigManager().observe();
        // Built with a five-minute interval; invalidatePath forgets one key from it.
        textCache = new KeyedIntervalGate<>(5L, TimeUnit.MINUTES);
    }

    /**
     * Plain concatenation with no separator: region "r1" and resource "a/b" give "r1a/b".
     */
    private String joinKey(String resource, String content) {
        return resource + content;
    }

    public LiveData<BatchOperationResult> copyObjects(
            String sourceBucket,
            String sourceRegion,
            String sourceKey,
            String[] sourceFilters,
            String targetBucket,
            String targetRegion,
            String targetDir,
            String[] targetFilters) {
        // The constructor takes region before bucket, the reverse of this method's parameter
        // order, so the arguments are swapped here.
        CopyObjectsTask operate =
                new CopyObjectsTask(
                        sourceRegion,
                        sourceBucket,
                        sourceKey,
                        sourceFilters,
                        targetRegion,
                        targetBucket,
                        targetDir,
                        targetFilters);
        // Handed to the disk executor instead of being run inline, unlike downloadToFile and
        // fetchPage; the caller observes the task's result LiveData.
        executor.getDiskExecutor().execute(operate);
        return operate.getResult();
    }

    public LiveData<Resource<String>> downloadToFile(COSUri uri) {
        ObjectPreviewTask preview = new ObjectPreviewTask(uri);
        // Unlike copyObjects, run() executes on the caller's thread before the result is
        // returned.
        preview.run();
        return preview.getResult();
    }

    public LiveData<Resource<GetBucketCDNDomainsResult>> getBucketCdnDomains(
            String region, String bucketName, boolean force) {
        return new NetworkBoundResource<GetBucketCDNDomainsRequest, GetBucketCDNDomainsResult>(
                new GetBucketCDNDomainsRequest(region, bucketName), executor) {
            @Override
            protected boolean shouldFetch(GetBucketCDNDomainsResult data) {
                // Fetches when nothing is cached or when force is set; a cached result with force
                // false returns false here.
                return data == null || force;
            }

            @Override
            protected void saveCallResult(
                    GetBucketCDNDomainsResult item, boolean previousCacheDirty) {
                // Only non-null results with non-empty bucket names are stored, because a null
                // item would make ConcurrentHashMap.put throw and no entry is kept under an empty
                // name.
                if (item != null && !TextUtils.isEmpty(bucketName)) {
                    cdnDomainCache.put(bucketName, item);
                }
            }

            @Override
            protected LiveData<ValueFactory<GetBucketCDNDomainsResult>> createCall(
                    GetBucketCDNDomainsRequest request) {
                return apiService.getBucketCDNDomains(region, bucketName);
            }

            @Override
            protected LiveData<GetBucketCDNDomainsResult> loadFromDb() {
                MutableLiveData<GetBucketCDNDomainsResult> result = new MutableLiveData<>();
                // The cache read happens on the disk executor, so the value is delivered with
                // postValue, which LiveData allows off the main thread.
                executor.getDiskExecutor().execute(() -> postCachedValue(result, bucketName));
                return result;
            }

            private void postCachedValue(
                    MutableLiveData<GetBucketCDNDomainsResult> result, String bucketName) {
                // The null check is needed because ConcurrentHashMap.get throws on a null key. A
                // null name yields a null value, which makes shouldFetch return true.
                GetBucketCDNDomainsResult value =
                        bucketName == null ? null : cdnDomainCache.get(bucketName);
                result.postValue(value);
            }
        }.asLiveData();
    }

    public LiveData<Resource<GetBucketDomainResult>> getBucketDomains(
            String region, String bucketName, boolean force) {
        // Same fetch, save and cache-read flow as getBucketCdnDomains, but on domainCache; the
        // request object is built from bucketName alone, while createCall also passes region.
        return new NetworkBoundResource<GetBucketDomainRequest, GetBucketDomainResult>(
                new GetBucketDomainRequest(bucketName), executor) {
            @Override
            protected boolean shouldFetch(GetBucketDomainResult data) {
                return data == null || force;
            }

            @Override
            protected void saveCallResult(
                    GetBucketDomainResult item, boolean previousCacheDirty) {
                if (item != null && !TextUtils.isEmpty(bucketName)) {
                    domainCache.put(bucketName, item);
                }
            }

            @Override
            protected LiveData<ValueFactory<GetBucketDomainResult>> createCall(
                    GetBucketDomainRequest request) {
                return apiService.getBucketDomains(region, bucketName);
            }

            @Override
            protected LiveData<GetBucketDomainResult> loadFromDb() {
                MutableLiveData<GetBucketDomainResult> result = new MutableLiveData<>();
                executor.getDiskExecutor().execute(() -> postCachedValue(result, bucketName));
                return result;
            }

            private void postCachedValue(
                    MutableLiveData<GetBucketDomainResult> result, String bucketName) {
                GetBucketDomainResult value =
                        bucketName == null ? null : domainCache.get(bucketName);
                result.postValue(value);
            }
        }.asLiveData();
    }

    public LiveData<BatchOperationResult> moveObjects(
            String sourceBucket,
            String sourceRegion,
            String sourceKey,
            String[] sourceFilters,
            String targetBucket,
            String targetRegion,
            String targetDir,
            String[] targetFilters) {
        // Identical to copyObjects except for the trailing true passed to CopyObjectsTask.
        CopyObjectsTask operate =
                new CopyObjectsTask(
                        sourceRegion,
                        sourceBucket,
                        sourceKey,
                        sourceFilters,
                        targetRegion,
                        targetBucket,
                        targetDir,
                        targetFilters,
                        true);
        executor.getDiskExecutor().execute(operate);
        return operate.getResult();
    }

    public LiveData<Resource<ResourceLocation>> fetchPage(COSUri path, int count) {
        DocumentPreviewTask preview = new DocumentPreviewTask(path, count);
        // Runs on the caller's thread, like downloadToFile.
        preview.run();
        return preview.getResult();
    }

    public void invalidatePath(String region, String resource) {
        // The key must be built with joinKey in the same argument order used when it was added, or
        // a different entry is forgotten.
        textCache.forget(joinKey(region, resource));
    }

    /**
     * setPackage limits delivery of the broadcast to components of that one package.
     */
    public void sendTransferBroadcast(Intent intent) {
        // 点对点直接分发
        intent.setPackage("com.qcloud.cos.client");
        // Parsing serves only the logging below; the broadcast is sent even when parse returns
        // null.
        TransferTask task = TransferIntentFormatter.parse(intent);
        if (task != null) {
            LogHelper.info(
                    this, "send browser transfer broadcast, action is %s", intent.getAction());
            LogHelper.info(this, "region is %s, bucket is %s", task.getRegion(), task.getBucket());
            for (TransferItem item : task.getItems()) {
                LogHelper.info(this, item.toString());
            }
        }
        CosApplication.getInstance().sendBroadcast(intent);
    }

    public void uploadUris(BrowserEndpoint endpoint, List<Uri> items) {
        // Each non-null Uri becomes one item whose destination key is the endpoint prefix plus the
        // display name: prefix "photos/" and "a.jpg" give "photos/a.jpg". Null entries are
        // skipped, and an empty list still broadcasts a task with no items.
        TransferTask task = new TransferTask(true, endpoint.getRegion(), endpoint.getBucket());
        for (Uri item : items) {
            if (item != null) {
                String target = UriUtils.getDisplayName(CosApplication.getInstance(), item);
                task.addItem(new TransferItem(item.toString(), endpoint.getPrefix() + target, ""));
            }
        }
        Intent intent = TransferIntentFormatter.format(task);
        sendTransferBroadcast(intent);
    }

    public void upload(BrowserEndpoint endpoint, List<Uri> items, COSObjectDetail detail) {
        // Builds items the same way as uploadUris, with the COSObjectDetail attached to the task
        // before the items are added.
        TransferTask task = new TransferTask(true, endpoint.getRegion(), endpoint.getBucket());
        task.setObjectDetail(detail);
        for (Uri item : items) {
            if (item != null) {
                String target = UriUtils.getDisplayName(CosApplication.getInstance(), item);
                task.addItem(
                        new TransferItem(
                                item.toString(), endpoint.getPrefix() + target, ""));
            }
        }
        Intent intent = TransferIntentFormatter.format(task);
        sendTransferBroadcast(intent);
    }
}
