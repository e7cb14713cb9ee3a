/*
 * Serves as the data layer for the bucket browser. Listing calls return NetworkBoundResource
 * objects that read a cached CommonPrefix or VersionListing, ask a shared per-key gate whether to
 * refetch, and save network results back to the transfer database. The object list is also
 * annotated with access-path selections. Mutations (copy, move, delete, folder create, access-path
 * add or remove) call COSApi or a batch task, report progress into the BatchTaskManager singleton,
 * and update local rows on the disk executor only after the remote call succeeds. Downloads are
 * never run here: they are resolved to local paths and handed off in a broadcast to the client
 * package.
 */
package com.qcloud.cos.browse.resource.repository;

import com.qcloud.cos.browse.R;
import android.content.Intent;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import androidx.arch.core.util.Function;

import com.google.gson.Gson;
import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.coslib.api.DownloadRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.InvokeScfResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.ListAccessPathResult;
import com.qcloud.cos.base.coslib.api.cos.COSApi;
import com.qcloud.cos.base.coslib.api.result.BatchOperationResult;
import com.qcloud.cos.base.coslib.db.dao.TransferDao;
import com.qcloud.cos.base.coslib.db.dao.repository.TaskRepository;
import com.qcloud.cos.base.coslib.db.dao.repository.AsyncTaskRepository;
import com.qcloud.cos.base.coslib.db.bucket.CommonPrefix;
import com.qcloud.cos.base.coslib.db.bucket.CosObject;
import com.qcloud.cos.base.coslib.db.bucket.ListEntry;
import com.qcloud.cos.base.coslib.db.bucket.ObjectListing;
import com.qcloud.cos.base.coslib.db.bucket.PathResource;
import com.qcloud.cos.base.coslib.db.bucket.VersionListing;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.ExecutorProvider;
import com.qcloud.cos.base.ui.throttle.KeyedIntervalGate;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.resource.network.NetworkBoundResource;
import com.qcloud.cos.base.ui.util.CollectionUtils;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.transfer.batch.BatchTaskManager;
import com.qcloud.cos.browse.transfer.batch.CopyTask;
import com.qcloud.cos.browse.transfer.batch.DeleteTask;
import com.qcloud.cos.browse.resource.objectcopy.BatchCopyTask;
import com.qcloud.cos.browse.resource.objectcopy.BatchDeleteFolderTask;
import com.qcloud.cos.browse.resource.objectcopy.BatchDeleteTask;
import com.qcloud.cos.browse.resource.objectcopy.BatchMoveFolderTask;
import com.qcloud.cos.browse.resource.objectcopy.BatchObjectMover;
import com.qcloud.cos.browse.resource.objectcopy.ObjectListPager;
import com.qcloud.cos.browse.resource.objectcopy.ObjectRenamer;
import com.qcloud.cos.browse.resource.objectcopy.ObjectSearchLoader;
import com.qcloud.cos.browse.resource.objectcopy.ObjectVersionsViewModel;
import com.tencent.cos.xml.model.bucket.GetBucketObjectVersionsRequest;
import com.tencent.cos.xml.model.bucket.GetBucketRequest;

import app.cos.lib.core.BrowserEndpoint;
import app.bucket.ComponentHolder;
import app.analytics.event.EventLog;
import app.analytics.event.EventLogManager;
import app.livedata.LiveValueHolder;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * All collaborators are taken from the CosApplication and ComponentHolder singletons when the
 * fields are initialised. Both must therefore be ready before the injector builds this singleton.
 */
@Singleton
public class ObjectRepository {
    /**
     * Only the NetworkBoundResource loaders receive this executor. The disk writes further down
     * fetch executors from CosApplication again at each call.
     */
    private ExecutorProvider appExecutors = CosApplication.getInstance().getExecutors();
    private COSApi cosApi = ComponentHolder.getInstance().getCosApi();
    private TransferDao database = ComponentHolder.getInstance().getDatabase().transferDao();
    /**
     * Wraps the same transfer DAO as database, and is read only by loadSingleObjectVersions.
     */
    private AsyncTaskRepository objectListCache = new AsyncTaskRepository(database);
    /**
     * Holds the access-path rows that restoreObject saves and that deleteObject removes.
     */
    private TaskRepository accessPathDao = new TaskRepository(ComponentHolder.getInstance().getDatabase().taskDao());
    /**
     * One gate built with a five-minute interval is shared by every listing loader. It is keyed by
     * joinKey, so the object list and both version loaders for the same bucket and prefix consult
     * the same entry.
     */
    private KeyedIntervalGate<String> recentCache = new KeyedIntervalGate<>(5L, TimeUnit.MINUTES);

    @Inject
    public ObjectRepository() {
    }

    // 去多次刷新的 key 生成器
    private static String joinKey(String bucket, String prefix) {
        // Plain concatenation with no separator. For example, bucket "photos" and prefix "img/"
        // give "photos/img/"… more precisely "photosimg/", which is the key the loaders check and
        // the copy and move paths forget.
        return bucket + prefix;
    }

    // 包装liveData
    private <T> LiveData<Resource<T>> wrapResource(LiveData<ValueFactory<T>> liveData,
                                                   ResultCallback<T> resultCallback) {
        // Posts loading first, then maps every emission of the source through toResource. The
        // callback therefore fires once per emission and only while the returned LiveData is
        // observed.
        MediatorLiveData<Resource<T>> result = new MediatorLiveData<>();
        result.postValue(Resource.loading(null));
        result.addSource(liveData, new Observer<ValueFactory<T>>() {
            @Override
            public void onChanged(ValueFactory<T> arg) {
                result.postValue(toResource(arg, resultCallback));
            }
        });
        return result;
    }


    // ValueFactory 转 Resource
    private <T> Resource<T> toResource(ValueFactory<T> arg, ResultCallback<T> callback) {
        // A Wrapper becomes success with its value, and a StringValue becomes error with its text
        // as the message. Any other ValueFactory subtype yields null, which wrapResource posts
        // unchanged. The callback is invoked before the Resource is returned.
        if (arg instanceof Wrapper) {
            T value = ((Wrapper<T>) arg).getValue();
            if (callback != null)
                callback.onSuccess(value);
            return Resource.success(value);
        } else if (arg instanceof StringValue){
            String error = ((StringValue<T>) arg).getValue();
            if (callback != null)
                callback.onError(error);
            return Resource.error(error,null);
        } else {
            return null;
        }
    }

    /**
     * No-op hooks, so callers override only the outcome they care about. Only deleteObject
     * supplies one, and it overrides onSuccess alone.
     */
    private static class ResultCallback<T> {
        void onSuccess(T t) {
        }

        void onError(String error) {
        }
    }
    // 获取对象列表第一页的请求信息的 NetworkBoundResource 抽象类
    public  NetworkBoundResource<GetBucketRequest, CommonPrefix> listBucket(
            String region, String bucket, String prefix, final LiveValueHolder<CommonPrefix> holder) {
        // No database is involved here: saveCallResult writes into the caller's holder and
        // loadFromDb reads it back. The holder's lifetime therefore decides how long a listing
        // stays cached.
        String key = joinKey(bucket, prefix);
        // 包装对象列表的请求信息供网络与本地存储比对
        GetBucketRequest request = new GetBucketRequest(region, bucket, prefix);
        return new NetworkBoundResource<GetBucketRequest, CommonPrefix>(request, appExecutors) {
            // 是否刷新
            @Override
            protected boolean shouldFetch(CommonPrefix object) {
                // A missing or empty cached listing always triggers a fetch. A non-empty one is
                // refetched only when the gate grants this bucket-plus-prefix key.
                if (object == null || object.items == null || object.items.isEmpty())
                    return true;
                if (recentCache == null)
                    return false;
                if (recentCache.tryAcquire(key)) {
                    return true;
                }
                return false;
            }

            @Override
            protected void saveCallResult(CommonPrefix item, boolean loadMore) {
                // 直接传给 holder 不需要与本地存储比对
                holder.setValue(item);
            }

            // 访问网络
            @Override
            protected LiveData<ValueFactory<CommonPrefix>> createCall(GetBucketRequest request) {
                EventLog eventLog = EventLog.createPageLoad("object-list");
                eventLog.setRemoteAddress(request.getBucket() + ".cos." + request.getRegion() + ".myqcloud.com");
                String token = EventLogManager.getInstance().startEvent(eventLog);
                // Tags the analytics token with region/bucket/prefix and the current marker, so
                // each paged request gets its own label.
                EventLogManager.getInstance().addToken(token, region + "/" + bucket + "/" + prefix + "?" + request.getMarker());
                // The request built above never sets a delimiter; instead "/" is passed straight
                // to the pager.
                LiveData<ValueFactory<CommonPrefix>> value = new ObjectListPager(region, bucket, prefix, request.getMarker(),
                        "/")
                        .execute();
                return value;
            }

            @Override
            protected LiveData<CommonPrefix> loadFromDb() {
               return holder.getLiveData();
            }
        };
    }

    // 获取存储桶列表
    public LiveData<Resource<ObjectListing>> getListingData() {
        // Emits the whole item table rather than one prefix. Every database change produces a
        // fresh ObjectListing that wraps the complete list.
        MediatorLiveData<Resource<ObjectListing>> r = new MediatorLiveData<>();
        // Both values go through postValue. If the first database emission arrives before the main
        // thread runs, observers may see success without ever seeing loading.
        r.postValue(Resource.loading(null));
        r.addSource(database.observeAllItems(), new Observer<List<CosObject>>() {
            @Override
            public void onChanged(List<CosObject> cosObjects) {
                ObjectListing item = new ObjectListing();
                item.items = cosObjects;
                r.postValue(Resource.success(item));
            }
        });
        return r;
    }

    // 获取对象列表第一页的结果为中间层 CommonPrefix 的 NetworkBoundResource 抽象类
    public NetworkBoundResource<GetBucketRequest, CommonPrefix> loadObjectList(String region, String bucket, String prefix) {
        String key = joinKey(bucket, prefix);
        // 包装对象列表的请求信息供网络与本地存储比对
        GetBucketRequest request = new GetBucketRequest(region, bucket, prefix);
        // The "/" delimiter here must match the "/" used in loadFromDb, or cached groups would not
        // be found again.
        request.setDelimiter("/");
        return new NetworkBoundResource<GetBucketRequest, CommonPrefix>(request, appExecutors) {
            // 访问网络
            @Override
            protected LiveData<ValueFactory<CommonPrefix>> createCall(GetBucketRequest request) {
                EventLog eventLog = EventLog.createPageLoad("object-list");
                eventLog.setRemoteAddress(request.getBucket() + ".cos." + request.getRegion() + ".myqcloud.com");
                String token = EventLogManager.getInstance().startEvent(eventLog);
                EventLogManager.getInstance().addToken(token, request.getRegion() + "/" + request.getBucket() + "/" + request.getPrefix() + "?" + request.getMarker());
            	// switchMap issues a new listAccessPath call for each listing emission and drops
            	// the previous one. The selection marks are therefore recomputed for every page or
            	// refresh.
            	LiveData<ValueFactory<CommonPrefix>> value = Transformations.switchMap(cosApi.listObjects(request.getRegion(), request.getBucket(),
                        request.getPrefix(), request.getMarker(), request.getDelimiter()), new Function<ValueFactory<CommonPrefix>, LiveData<ValueFactory<CommonPrefix>>>() {
                    @Override
                    public LiveData<ValueFactory<CommonPrefix>> apply(ValueFactory<CommonPrefix> input) {
                        // The listing's own error wins over the access-path result. A failed
                        // access-path lookup still returns the listing, only without selection
                        // marks.
                        return Transformations.map(cosApi.listAccessPath(),
                                new Function<ValueFactory<ListAccessPathResult>, ValueFactory<CommonPrefix>>() {
                                    @Override
                                    public ValueFactory<CommonPrefix> apply(
                                            ValueFactory<ListAccessPathResult> arg){
                                        // 若input是错误信息，返回结果为错误信息
                                        if(input instanceof StringValue) {
                                            String error = ((StringValue<CommonPrefix>) input).getValue();
                                            return ValueFactory.ofString(error);
                                        }
                                        // 取出input中的对象列表
                                        CommonPrefix value = ((Wrapper<CommonPrefix>) input).getValue();
                                        // 拿到访问结果
                                        if(arg instanceof Wrapper){
                                            // Marking needs a non-empty path list and a non-null
                                            // item list. Anything else passes the listing through
                                            // untouched.
                                            ListAccessPathResult res =((Wrapper<ListAccessPathResult>) arg).getValue();
                                            if(res != null && res.response.paths != null && res.response.paths.size()>0 &&
                                                    value != null && value.items != null){
                                                // 设置已选择路径对应元素的选择状态
                                                for (CosObject item: value.items) {
                                                    for (ListAccessPathResult.Path path: res.response.paths) {
                                                        // An item is marked when a path's region equals the
                                                        // item's region and its path equals "bucket/path",
                                                        // the same format addAccessPath and removeAccessPath
                                                        // send. Items that are already selected are never
                                                        // cleared here.
                                                        if(path.region.equals(item.region) && path.path.equals(item.bucket + "/" + item.path) ){
                                                            // For example, item region "ap-beijing", bucket "b"
                                                            // and path "docs/a.txt" match a path entry with
                                                            // region "ap-beijing" and path "b/docs/a.txt". The
                                                            // inner loop stops at the first match.
                                                            item.selected = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        return ValueFactory.ofWrapper(value);
                                    }
                                });
                    }
                });
                return value;
            }

            // 结果存储本地
            @Override
            protected void saveCallResult(CommonPrefix item, boolean loadMore) {
                // loadMore is passed through, presumably so the DAO can tell an appended page from
                // a first page.
                database.saveTaskGroup(item, loadMore);
            }

            // 是否刷新
            @Override
            protected boolean shouldFetch(CommonPrefix object) {
                if (object == null || object.items == null || object.items.isEmpty())
                    return true;
                if (recentCache == null)
                    return false;
                if (recentCache.tryAcquire(key)) {
                    return true;
                }

                return false;
            }
            // 返回中间层前从本地获取 以相对路径为条件
            @Override
            protected LiveData<CommonPrefix> loadFromDb() {
                // Reads back by region, bucket, prefix and "/", the same tuple the request was
                // built with.
                return database.observeTaskGroup(region, bucket, prefix, "/");
            }
        };
    }

    // 加载对象版本列表
    public NetworkBoundResource<GetBucketObjectVersionsRequest, VersionListing> listObjectVersions(String region, String bucket, String prefix) {
        // Uses the same gate key as loadObjectList for this bucket and prefix, so the two loaders
        // share one throttle entry.
        String key = joinKey(bucket, prefix);
        // 包装对象版本列表的请求信息供网络与本地存储比对
        GetBucketObjectVersionsRequest request = new GetBucketObjectVersionsRequest(bucket, prefix, "/", "", "");
        request.setRegion(region);
        request.setDelimiter("/");
        // Versions are stored with saveChunkGroup and read back through observeChunkGroup, both
        // using the "/" delimiter.
        return new NetworkBoundResource<GetBucketObjectVersionsRequest, VersionListing>(request, appExecutors) {
            @Override
            protected void saveCallResult(VersionListing item, boolean loadMore) {
                database.saveChunkGroup(item, loadMore);
            }

            @Override
            protected boolean shouldFetch(VersionListing object) {
                if (object == null || object.entries == null || object.entries.isEmpty())
                    return true;
                if (recentCache == null)
                    return false;
                if (recentCache.tryAcquire(key)) {
                    return true;
                }

                return false;
            }

            @Override
            protected LiveData<ValueFactory<VersionListing>> createCall(GetBucketObjectVersionsRequest request) {
                EventLog eventLog = EventLog.createPageLoad("object-versioning-list");
                eventLog.setRemoteAddress(request.getBucket() + ".cos." + request.getRegion() + ".myqcloud.com");
                String token = EventLogManager.getInstance().startEvent(eventLog);
                // Region, bucket and prefix come from the enclosing method's arguments, while the
                // markers and delimiter come from the request. Paging is therefore driven by the
                // request's marker fields.
                LiveData<ValueFactory<VersionListing>> value = cosApi.listObjectsVersioning(region, bucket, prefix, request.getKeyMarker(),
                        request.getVersionIdMarker(), request.getDelimiter());
                // The token is tagged with the returned LiveData's string form, not with a
                // region/bucket/prefix path as the object-list loaders do.
                EventLogManager.getInstance().addToken(token, value.toString());
                return value;
            }

            @Override
            protected LiveData<VersionListing> loadFromDb() {
                return database.observeChunkGroup(region, bucket, prefix, "/");
            }
        };
    }

    // 获取某个对象的对象版本列表的 NetworkBoundResource 抽象类
    public NetworkBoundResource<GetBucketObjectVersionsRequest, VersionListing> loadSingleObjectVersions(String region, String bucket, String prefix) {
        // Shares saveCallResult and the gate key with listObjectVersions. However, it reads its
        // cache through objectListCache.loadUploadTasks instead of observeChunkGroup.
        String key = joinKey(bucket, prefix);
        // 包装对象版本列表的请求信息供网络与本地存储比对
        GetBucketObjectVersionsRequest request = new GetBucketObjectVersionsRequest(bucket, prefix, "/", "", "");
        request.setRegion(region);
        request.setDelimiter("/");
        return new NetworkBoundResource<GetBucketObjectVersionsRequest, VersionListing>(request, appExecutors) {
            @Override
            protected void saveCallResult(VersionListing item, boolean loadMore) {
                database.saveChunkGroup(item, loadMore);
            }

            @Override
            protected boolean shouldFetch(VersionListing object) {
                if (object == null || object.entries == null || object.entries.isEmpty())
                    return true;
                if (recentCache == null)
                    return false;
                if (recentCache.tryAcquire(key)) {
                    return true;
                }

                return false;
            }

            @Override
            protected LiveData<ValueFactory<VersionListing>> createCall(GetBucketObjectVersionsRequest request) {
                EventLog eventLog = EventLog.createPageLoad("object-versioning-list");
                eventLog.setRemoteAddress(request.getBucket() + ".cos." + request.getRegion() + ".myqcloud.com");
                String token = EventLogManager.getInstance().startEvent(eventLog);
                // The prefix is passed twice, once in each of two adjacent parameter positions of
                // listSingleObjectsVersioning.
                LiveData<ValueFactory<VersionListing>> value =cosApi.listSingleObjectsVersioning(region, bucket, prefix,prefix, request.getKeyMarker(),
                        request.getVersionIdMarker(), request.getDelimiter());
                EventLogManager.getInstance().addToken(token, value.toString());
                return value;
            }

            @Override
            protected LiveData<VersionListing> loadFromDb() {
                return objectListCache.loadUploadTasks(region, bucket, prefix,"/");
            }
        };
    }

    // 批量复制对象
    public LiveData<BatchOperationResult> moveObjects( List<COSUri> objects,
                                                       BrowserEndpoint bucket,List<String> ignore,boolean overwrite){
        // The mover's same-bucket flag is true only when every source URI has the endpoint's
        // bucket and region.
        BatchObjectMover batchCopyTasker = new BatchObjectMover(objects, bucket, ignore);
        batchCopyTasker.setSameBucket(isSameBucket(objects, bucket));

        // Transformations.map runs only while the result is observed. With no observer, no totals,
        // successes or failed tasks reach BatchTaskManager.
        return Transformations.map(batchCopyTasker.execute(), new Function<BatchOperationResult, BatchOperationResult>() {
            @Override
            public BatchOperationResult apply(BatchOperationResult input) {
                BatchTaskManager bt = BatchTaskManager.getInstance();
                switch (input.status) {
                    // Status 1 reports the planned count. Statuses 2 and 3 each report a chunk of
                    // outcomes, which is why successes are added rather than set. Any other status
                    // passes through without counting.
                    case 1: {
                        bt.addTotal(input.count);
                    }
                    break;
                    case 2:
                    case 3: {
                        List<COSUri> failedUris = input.failedUris;
                        List<COSUri> successUris = input.successUris;
                        if (successUris != null && !successUris.isEmpty()) {
                            bt.addSuccess(successUris.size());
                        }
                        if (failedUris != null && !failedUris.isEmpty()) {
                            int index = 0;
                            for (COSUri uri : failedUris) {
                                String errorMessage = "";
                                // Messages pair with failed URIs by position. With three failures
                                // and two messages, the third CopyTask gets an empty message.
                                if (input.errorMessages != null && input.errorMessages.size() > index) {
                                    errorMessage = input.errorMessages.get(index);
                                }
                                // Each failed URI becomes a retryable CopyTask. Its source comes
                                // from the URI's region, bucket, prefix and file name, and its
                                // destination from the endpoint.
                                CopyTask copyTask = new CopyTask(uri.region, uri.bucket, uri.getPrefix(),
                                        PathUtils.getFileName(uri.key), bucket.region, bucket.bucket,
                                        bucket.prefix, null, errorMessage);
                                // The version id is carried in the upload-id slot of the CopyTask.
                                copyTask.setUploadId(uri.versionId);
                                copyTask.setBatch(true);
                                copyTask.setOverwrite(overwrite);
                                bt.addCopyTask(copyTask);
                                index++;
                            }
                        }
                        // Runs on every status 2 and 3 report, not only the last, clearing the
                        // gate entry for the key built from the endpoint's bucket and
                        // prefix.
                        recentCache.forget(joinKey(bucket.bucket, bucket.prefix));
                    }
                    break;
                }
                return input;
            }
        });
    }


    /**
     * Returns true for an empty list. TextUtils.equals treats two nulls as equal, so null bucket
     * or region fields on both sides count as a match.
     */
    private static boolean isSameBucket(List<COSUri> objects, BrowserEndpoint bucket) {
        for (COSUri uri : objects) {
            if (!TextUtils.equals(uri.bucket, bucket.bucket) || !TextUtils.equals(uri.region, bucket.region)) {
                return false;
            }
        }
        return true;
    }

    // 预览文档
    public LiveData<Resource<String>> previewDocument(String region, String bucket, String prefix) {
        // No callback is given, so the result only flows through the returned Resource.
        return wrapResource(cosApi.previewDocumentInHtmlLink(region, bucket, prefix), null);
    }

    // 单个对象复制操作
    public LiveData<Resource<Boolean>> createObjects(String src, String srcPrefix, String dest,
                                                      String destPrefix, String destName, boolean overwrite,
                                                      boolean sameBucket) {

        // A single rename or copy. The overwrite and same-bucket flags are handed to the renamer
        // as given, and nothing is counted in BatchTaskManager.
        ObjectRenamer copyOperation = new ObjectRenamer(src, srcPrefix, dest, destPrefix, destName);
        copyOperation.setForceOverwrite(overwrite);
        copyOperation.setSameBucket(sameBucket);
        return copyOperation.rename();

    }

    /**
     * A new loader is created on every call, and nothing is cached or reused.
     */
    public ObjectSearchLoader createOperation(String region, String bucket, String prefix, String delimiter) {
        return new ObjectSearchLoader(region, bucket, prefix, delimiter);

    }

    /**
     * Returns a fresh instance every time, built from the four arguments.
     */
    public ObjectVersionsViewModel createTask(String srcRegion, String srcBucket, String srcPrefix, String delimiter) {
        return new ObjectVersionsViewModel(srcRegion, srcBucket, srcPrefix, delimiter);
    }

    // 解压文件
    public LiveData<Resource<InvokeScfResult.UnzipResponse>> unzipFile(String region, String bucket, String source,
                                                                       String target) {
        // The source and target are wrapped as single-element lists, and null is passed in the
        // slot between them.
        return wrapResource(cosApi.unzip(region, bucket, CollectionUtils.listOf(source), null,
                CollectionUtils.listOf(target)), null);
    }

    // 删除已选择列表位置存留的信息
    public LiveData<Resource<Boolean>> deleteObject(final CosObject object) {
        // The region is sent as the user id and "bucket/path" as the access path. This matches the
        // format loadObjectList uses to mark items as selected.
        String uin = object.region;
        String path = object.bucket + "/" + object.path;
        final MediatorLiveData<Resource<Boolean>> r = new MediatorLiveData<>();
        r.postValue(Resource.loading(null));
        r.addSource(this.cosApi.deleteAccessPath(path, uin), new Observer<ValueFactory<Boolean>>() {

            private void clearLocalState(CosObject items, String userId, String accessPath) {
                // Both the chunk state and the stored access path are cleared, so a later listing
                // no longer marks this item.
                database.updateChunkState(items.region, items.bucket, items.path);
                accessPathDao.deleteTask(PathResource.parse(userId, accessPath));
            }

            @Override
            public void onChanged(ValueFactory<Boolean> result) {
                // Success is posted before the local rows change, so observers can act before the
                // disk executor has updated the database. Any other ValueFactory type posts
                // nothing and leaves the result loading.
                if (result instanceof Wrapper) {
                    r.postValue(Resource.success(Boolean.TRUE));
                    CosApplication.getInstance().getExecutors().getDiskExecutor()
                            .execute(() -> clearLocalState(object, uin, path));
                } else if(result instanceof StringValue){
                    String error = ((StringValue<Boolean>) result).getValue();
                    r.postValue(Resource.<Boolean>error(error, Boolean.FALSE));
                }
            }
        });
        return r;
    }

    // 将对象信息存储至已选择列表
    public LiveData<Resource<Boolean>> restoreObject(final CosObject object) {
        // Mirrors deleteObject(CosObject) but adds the access path, using the same region and
        // "bucket/path" pair.
        String uin = object.region;
        String path = object.bucket + "/" + object.path;
        final MediatorLiveData<Resource<Boolean>> r = new MediatorLiveData<>();
        r.postValue(Resource.loading(null));
        r.addSource(this.cosApi.addAccessPath(path, uin), new Observer<ValueFactory<Boolean>>() {


            // Runs on the disk executor after success has already been posted. It updates the task
            // state and saves a PathResource parsed from the same user id and path.
            private void saveLocalState(CosObject items, String userId, String accessPath) {
                database.updateTaskState(items.region, items.bucket, items.path);
                accessPathDao.saveTask(PathResource.parse(userId, accessPath));
            }

            @Override
            public void onChanged(ValueFactory<Boolean> result) {
                if (result instanceof Wrapper) {
                    r.postValue(Resource.success(Boolean.TRUE));
                    CosApplication.getInstance().getExecutors().getDiskExecutor()
                            .execute(() -> saveLocalState(object, uin, path));
                } else if(result instanceof StringValue){
                    String error = ((StringValue<Boolean>) result).getValue();
                    r.postValue(Resource.<Boolean>error(error, Boolean.FALSE));
                }
            }
        });
        return r;
    }

    /**
     * Counts the same way as moveObjects, but it is built on BatchCopyTask.start(), prints to
     * the console and does not set the batch flag.
     */
    public LiveData<BatchOperationResult> copyObjects(final List<COSUri> objects,
                                                               final BrowserEndpoint bucket, final List<String> ignore, boolean overwrite) {
        // The source is obtained immediately, but the counting in the map below runs only while
        // the returned LiveData is observed.
        BatchCopyTask batchCopyTasker = new BatchCopyTask(objects, bucket, ignore);
        batchCopyTasker.setSameBucket(isSameBucket(objects, bucket));
        LiveData<BatchOperationResult> source = batchCopyTasker.start();
        LiveData<BatchOperationResult> transformed = Transformations.map(source, new Function<BatchOperationResult, BatchOperationResult>() {
            @Override
            public BatchOperationResult apply(BatchOperationResult input) {
                BatchTaskManager bt = BatchTaskManager.getInstance();
                switch (input.status) {
                    case 1: {
                        bt.addTotal(input.count);
                        System.out.println("start " + input.count);
                    }
                    break;
                    case 2:
                    case 3: {
                        List<COSUri> failedUris = input.failedUris;
                        List<COSUri> successUris = input.successUris;
                        if (successUris != null && !successUris.isEmpty()) {
                            bt.addSuccess(successUris.size());
                            System.out.println("success " + successUris.size());
                        }
                        if (failedUris != null && !failedUris.isEmpty()) {
                            int index = 0;
                            for (COSUri uri : failedUris) {
                                String errorMessage = "";
                                // Messages pair with failed URIs by index, and a missing message
                                // becomes an empty string.
                                if (input.errorMessages != null && input.errorMessages.size() > index) {
                                    errorMessage = input.errorMessages.get(index);
                                }
                                CopyTask copyTask = new CopyTask(uri.region, uri.bucket, uri.getPrefix(),
                                        PathUtils.getFileName(uri.key), bucket.region, bucket.bucket,
                                        bucket.prefix, null, errorMessage);
                                copyTask.setUploadId(uri.versionId);
                                copyTask.setOverwrite(overwrite);
                                bt.addCopyTask(copyTask);
                                System.out.println("failed " + uri.key);
                                index++;
                            }
                        }
                        // Forgets the destination's gate key on every status 2 or 3 report. The
                        // destination listing is then refetched the next time it is checked.
                        recentCache.forget(joinKey(bucket.bucket, bucket.prefix));
                    }
                    break;
                }
                return input;
            }
        });
        return transformed;
    }

    // 获取预签名链接
    public LiveData<Resource<String>> getPreSignedUrl(String regionId, String bucket, String key, String username) {
        // Every link is requested with the same fixed value 7200, so callers can't choose it.
        return wrapResource(cosApi.preSignedAccessUrl(regionId, bucket, key, username, 7200L), null);
    }


    // 添加目录
    public LiveData<Resource<Boolean>> createFolder(final String region, final String bucket, final String uin,
                                                       final String key) {
        // The folder row is written locally only after createDirectory succeeds. An error posts
        // false along with the message.
        final MediatorLiveData<Resource<Boolean>> r = new MediatorLiveData<>();
        r.postValue(Resource.loading(null));
        r.addSource(this.cosApi.createDirectory(region, bucket, key), new Observer<ValueFactory<Boolean>>() {

            // Writes the same item and common-prefix rows as saveDirectory. The folder then
            // appears in the cached listing without a refetch.
            private void saveLocal(String region, String bucket, String uin, String key) {
                database.updateItem(CosObject.createWithUrl(region, bucket, uin, "/",key));
                database.updateChunk(ListEntry.createCommonPrefix(region, bucket, uin, "/",key));
            }

            @Override
            public void onChanged(ValueFactory<Boolean> result) {
                if (result instanceof Wrapper) {
                    r.postValue(Resource.success(Boolean.TRUE));
                    CosApplication.getInstance().getExecutors().getDiskExecutor()
                            .execute(() -> saveLocal(region, bucket, uin, key));
                } else if(result instanceof StringValue){
                    String error = ((StringValue<Boolean>) result).getValue();
                    r.postValue(Resource.<Boolean>error(error, Boolean.FALSE));
                }
            }
        });
        return r;
    }

    // 删除目录

    public LiveData<Resource<Boolean>> getMeta(String region, String bucket, String prefix, String key) {
        // Despite its name, this runs a BatchDeleteFolderTask over the prefix and key, and reports
        // one final outcome.
        final MediatorLiveData<Resource<Boolean>> r = new MediatorLiveData<>();
        r.postValue(Resource.loading(null));
        // A mutable holder is needed because the anonymous observer can capture only effectively
        // final locals.
        AtomicBoolean failure = new AtomicBoolean(false);
        BatchDeleteFolderTask batchDeleteFolderTask = new BatchDeleteFolderTask(region, bucket, prefix, key);
        LiveData<BatchOperationResult> source = batchDeleteFolderTask.start();
        r.addSource(source, new Observer<BatchOperationResult>() {
            @Override
            public void onChanged(BatchOperationResult batchOperationResult) {
                if (batchOperationResult == null) return;
                // The failure flag is sticky. For example, a report with one failed URI followed
                // by clean reports still ends in error.
                if (!failure.get()) {
                    failure.set(batchOperationResult.failedUris != null && !batchOperationResult.failedUris.isEmpty());
                }
                // Only status 3 posts. Earlier reports just update the failure flag, so the result
                // stays loading until the task finishes.
                if (batchOperationResult.status == 3) {
                    if (failure.get()) {
                        // The error carries only the localised batch-delete-failed string and no
                        // per-object details.
                        r.postValue(Resource.<Boolean>error(CosApplication.getInstance().getString(R.string.batch_delete_failed), null));
                    }else {
                        r.postValue(Resource.success(Boolean.TRUE));
                    }
                }
            }
        });
        return r;
    }

    // 清空目录
    public LiveData<Resource<Boolean>> renameFolder(String region, String bucket, String prefix, String key) {
        // Runs a BatchMoveFolderTask and reduces its reports exactly like getMeta: a sticky
        // failure flag, with a single post on status 3.
        final MediatorLiveData<Resource<Boolean>> r = new MediatorLiveData<>();
        r.postValue(Resource.loading(null));
        AtomicBoolean failure = new AtomicBoolean(false);
        BatchMoveFolderTask batchMoveFolderTask = new BatchMoveFolderTask(region, bucket, prefix, key);
        LiveData<BatchOperationResult> source = batchMoveFolderTask.start();
        r.addSource(source, new Observer<BatchOperationResult>() {
            @Override
            public void onChanged(BatchOperationResult batchOperationResult) {
                if (batchOperationResult == null) return;
                if (!failure.get()) {
                    failure.set(batchOperationResult.failedUris != null && !batchOperationResult.failedUris.isEmpty());
                }
                if (batchOperationResult.status == 3) {
                    if (failure.get()) {
                        // This posts the same batch-delete-failed string resource that getMeta
                        // uses.
                        r.postValue(Resource.<Boolean>error(CosApplication.getInstance().getString(R.string.batch_delete_failed), null));

                    }else {
                        r.postValue(Resource.success(Boolean.TRUE));
                    }
                }
            }
        });
        return r;
    }

    // 删除对象
    public LiveData<Resource<Boolean>> moveObject(String region, String bucket, String obKey, String versionId) {
        // Delegates entirely to the four-argument deleteObject, so it deletes the object and
        // counts it as a delete.
        return deleteObject(region, bucket, obKey, versionId);
    }

    public LiveData<Resource<Boolean>> deleteObject(final String region, final String bucket, final String obKey,
                                                    final String versionId) {
        // The total is added when the method is called, before anything is observed. Success or
        // failure is recorded later in the map below.
        final BatchTaskManager bt = BatchTaskManager.getInstance();
        bt.addTotal(1);
        // The success callback runs inside wrapResource's observer. The local cleanup is therefore
        // triggered only while the returned LiveData is observed.
        LiveData<Resource<Boolean>> source = wrapResource(this.cosApi.deleteObject(region, bucket, obKey, versionId), new ResultCallback<Boolean>() {

            private void deleteLocal(String region, String bucket, String obKey, String accessPath, String versionId) {
                // Looks up the cached row first, because its selected flag decides whether the
                // access path must also be removed.
                CosObject item = database.findItemByKey(region, bucket, obKey);
                if(item != null && item.selected) {
                    // 将已选择信息删除
                    cosApi.deleteAccessPath(accessPath, region);
                }
                // Without a version id the cached row is updated in place. With one, only that
                // version's row is deleted.
                if(versionId == null){
                    database.updateItemDesc(bucket,obKey);
                }else {
                    database.deleteByUri(bucket,obKey,versionId);
                }
                // Failures in removing the local access-path row are swallowed, so they never
                // affect the already-posted success.
                try{
                    if(item != null && item.selected)
                        accessPathDao.deleteTask(PathResource.parse(region, accessPath));
                }catch (Exception ignore){

                }
            }
            @Override
            void onSuccess(Boolean arg) {
                // For example, bucket "b" and key "docs/a.txt" give the access path
                // "b/docs/a.txt", the same format restoreObject saved.
                String accessPath = bucket + "/" + obKey;
                CosApplication.getInstance().getExecutors()
                        .getDiskExecutor()
                        .execute(() -> deleteLocal(region,bucket,obKey,accessPath,versionId));
            }
        });

        return Transformations.map(source, new Function<Resource<Boolean>, Resource<Boolean>>() {
            @Override
            public Resource<Boolean> apply(Resource<Boolean> input) {
                // The initial loading emission matches neither branch, so each call adds exactly
                // one success or one failed task.
                if (input.status == Resource.ResourceStatus.SUCCESS){
                    bt.addSuccess(1);
                } else if (input.status == Resource.ResourceStatus.ERROR) {
                    String errorMessage = input.message;
                    // The failed delete is registered with the parent path and file name split
                    // from the key, and keeps the API's error message.
                    DeleteTask deleteTask = new DeleteTask(region, bucket, PathUtils.getParentPath(obKey), PathUtils.getFileName(obKey), errorMessage);
                    // The version id is stored through setStatus on the DeleteTask.
                    deleteTask.setStatus(versionId);
                    bt.addDeleteTask(deleteTask);
                }
                return input;
            }
        });
    }

    /**
     * Builds on BatchDeleteTask.execute with the same per-status counting as moveObjects.
     * Failed URIs become DeleteTask entries, and no gate entry is cleared.
     */
    public LiveData<BatchOperationResult> deleteObjects(String bucket, String currentDirectory, List<String> files
            , List<String> versionIds) {
        // Work starts through execute. Progress is counted into BatchTaskManager only while the
        // returned LiveData is observed.
        BatchDeleteTask deleteTask = new BatchDeleteTask(bucket, currentDirectory, files, versionIds);
        LiveData<BatchOperationResult> source = deleteTask.execute();
        return Transformations.map(source, new Function<BatchOperationResult, BatchOperationResult>() {
            @Override
            public BatchOperationResult apply(BatchOperationResult input) {
                BatchTaskManager bt = BatchTaskManager.getInstance();
                switch (input.status) {
                    case 1: {
                        bt.addTotal(input.count);
                    }
                    break;
                    case 2:
                    case 3: {
                        List<COSUri> failedUris = input.failedUris;
                        List<COSUri> successUris = input.successUris;
                        if (successUris != null && !successUris.isEmpty()) {
                            bt.addSuccess(successUris.size());
                        }
                        if (failedUris != null && !failedUris.isEmpty()) {
                            int index = 0;
                            for (COSUri uri : failedUris) {
                                String errorMessage = "";
                                // A failure without a matching message at the same index gets an
                                // empty message.
                                if (input.errorMessages != null && input.errorMessages.size() > index) {
                                    errorMessage = input.errorMessages.get(index);
                                }
                                // The bucket and current directory are passed first, followed by
                                // the parent path and file name split from the failed URI's key.
                                DeleteTask deleteTask = new DeleteTask(bucket, currentDirectory, PathUtils.getParentPath(uri.key), PathUtils.getFileName(uri.key), errorMessage);
                                deleteTask.setStatus(uri.versionId);
                                bt.addDeleteTask(deleteTask);
                                index++;
                            }
                        }
                    }
                    break;
                }
                return input;
            }
        });

    }

    /**
     * Every download request goes out as a broadcast, with the list serialised to JSON under the
     * "objects" extra.
     */
    private void sendDownloadBroadcast(List<COSUri> arg, boolean anotherAccount) {
        Intent intent = new Intent();
        intent.setAction("com.qcloud.cos.client.TRANSFER_DOWNLOAD");
        DownloadRequest downloadRequest = new DownloadRequest(arg, anotherAccount);
        intent.putExtra("objects", new Gson().toJson(downloadRequest));
        // Setting the package limits delivery to receivers inside that package.
        intent.setPackage("com.qcloud.cos.client");
        CosApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Returns the un-canonicalised path if it stays inside the download directory, and null
     * otherwise or on IOException. No separator is added after downloadDir, so the configured path
     * must end with one.
     */
    private static String resolveLocalPath(String downloadDir, String bucket, String key) {
        String path = downloadDir.concat(bucket).concat("/").concat(key);
        try {
            String base = new File(downloadDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // For example, base "/sdcard/dl/" with bucket "b" and key "x/y.txt" is accepted. A key
            // "../../z" resolves to "/sdcard/z" and is rejected. Appending a separator stops a
            // sibling such as "/sdcard/dl2" from passing the prefix test.
            if (target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
                return path;
            }
        } catch (IOException ignore) {
        }
        return null;
    }

    // 下载对象
    public void downloadObject(COSUri arg, boolean anotherAccount) {
        String downloadDir = ComponentHolder.getInstance().getConfig().getDownloadPath();
        String localPath = resolveLocalPath(downloadDir, arg.bucket, arg.key);
        // A rejected path ends the call silently, and nothing is broadcast.
        if (localPath == null) {
            return;
        }
        // Mutates the caller's COSUri so the receiver gets the resolved path.
        arg.localPath = localPath;
        sendDownloadBroadcast(Collections.singletonList(arg), anotherAccount);
    }

    /**
     * A thin wrapper that sends a one-item list through setAccessList.
     */
    public void downloadEntity(CosObject arg, boolean anotherAccount) {
        setAccessList(Collections.singletonList(arg), anotherAccount);
    }

    /**
     * A thin wrapper around downloadVersions for a single entry.
     */
    public void updateEntry(ListEntry arg) {
        downloadVersions(Collections.singletonList(arg));
    }

    // 下载对象信息
    public void setAccessList(List<CosObject> arg, boolean anotherAccount) {
        List<COSUri> source = new LinkedList<COSUri>();
        for (CosObject item : arg) {
            // The local path is resolved from the item's bucket and the key of the converted URI.
            COSUri uri = COSUri.getInstanceFromObjectEntity(item);
            String downloadDir = ComponentHolder.getInstance().getConfig().getDownloadPath();
            String localPath = resolveLocalPath(downloadDir, item.bucket, uri.key);
            // Rejected items are skipped. If all are rejected, the broadcast still goes out with
            // an empty list.
            if (localPath == null) {
                continue;
            }
            uri.localPath = localPath;
            source.add(uri);
        }
        sendDownloadBroadcast(source, anotherAccount);
    }

    // 下载对象版本
    public void downloadVersions(List<ListEntry> arg) {
        List<COSUri> source = new LinkedList<COSUri>();
        for (ListEntry item : arg) {
            // Each version entry becomes a URI with its own path and version id, so different
            // versions of one key resolve to the same local path.
            COSUri uri = COSUri.getInstanceFromObjectVersioningEntity(item);
            String downloadDir = ComponentHolder.getInstance().getConfig().getDownloadPath();
            String localPath = resolveLocalPath(downloadDir, item.bucket, uri.key);
            if (localPath == null) {
                continue;
            }
            uri.localPath = localPath;
            uri.versionId = item.versionId;
            source.add(uri);
        }
        // Version downloads always broadcast with false for the account flag.
        sendDownloadBroadcast(source, false);
    }

    // 转码
    public LiveData<Resource<Boolean>> convertFormat(String region, String bucket, String key, String format) {
        // This only wraps the API call. The returned Resource is the sole outcome, and no local
        // rows change.
        return wrapResource(cosApi.formatConversion(region, bucket, key, format), null);
    }


    /**
     * Only local storage is touched, with no createDirectory call. Any exception from the DAO
     * becomes an error carrying its message and false.
     */
    public LiveData<Resource<Boolean>> saveDirectoryAsync(final String region, final String bucket, final String uin,
                                                          final String key) {
        // The variable is typed as MutableLiveData, but it holds a MediatorLiveData that never
        // gets a source and is written only with postValue.
        final androidx.lifecycle.MutableLiveData<Resource<Boolean>> r = new MediatorLiveData<>();
        r.postValue(Resource.loading(null));
        CosApplication.getInstance().getExecutors().getDiskExecutor()
                .execute(() -> {
                    try {
                        saveDirectory(region, bucket, uin, key);
                        r.postValue(Resource.success(Boolean.TRUE));
                    } catch (Exception e) {
                        r.postValue(Resource.<Boolean>error(e.getMessage(), Boolean.FALSE));
                    }
                });
        return r;
    }
    /**
     * Writes the same item and common-prefix rows, with the "/" delimiter, as createFolder's
     * saveLocal. The caller must be off the main thread.
     */
    private void saveDirectory(String region, String bucket, String uin, String key) {
        database.updateItem(CosObject.createWithUrl(region, bucket, uin, "/", key));
        database.updateChunk(ListEntry.createCommonPrefix(region, bucket, uin, "/",key));
    }



}
