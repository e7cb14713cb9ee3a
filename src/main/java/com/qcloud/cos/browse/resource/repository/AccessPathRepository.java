/*
 * Lists the buckets and access paths a user can browse, caching them in a TaskRepository table,
 * and adds or removes access paths through the COS API. listBuckets joins the cloud bucket list
 * and the access-path list into one NetworkBoundResource. Each join starts syncPendingPaths on the
 * network executor, which resends each stored path row and deletes the rows the service accepts.
 * copyObject stores a path row after a successful add, and deleteBucket removes it and updates
 * transfer chunk state, both on the disk executor. In every result, a Wrapper value means success
 * and a StringValue carries an error message.
 */
package com.qcloud.cos.browse.resource.repository;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import com.qcloud.cos.base.coslib.api.ApiService;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.AddAccessPathRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.CloudApiListBucketRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetResourceByTagKeyResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.ListAccessPathResult;
import com.qcloud.cos.base.coslib.api.cos.COSApi;
import com.qcloud.cos.base.coslib.db.dao.repository.TaskRepository;
import com.qcloud.cos.base.coslib.db.bucket.CosResource;
import com.qcloud.cos.base.coslib.db.bucket.PathResource;
import com.qcloud.cos.base.coslib.db.dao.TransferDao;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.ExecutorProvider;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.resource.network.NetworkBoundResource;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import com.qcloud.cos.browse.resource.cache.ConcurrentCache;
import com.tencent.cos.xml.common.COSACL;

import app.bucket.ComponentHolder;
import f.d.a.a.l.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AccessPathRepository {


    /**
     * The executor provider handed to the NetworkBoundResource that listBuckets builds.
     */
    private ExecutorProvider toaster;
    private COSApi cosApi;
    private ApiService apiService;
    /**
     * The local table behind the bucket list and the stored path rows; all database work here goes
     * through it, except the transfer update in deleteBucket.
     */
    private TaskRepository accessPathTable;

    /**
     * Every collaborator comes from the CosApplication and ComponentHolder singletons, so both
     * must be set up before the first instance is created.
     */
    @Inject
    public AccessPathRepository() {
        toaster = CosApplication.getInstance().getExecutors();
        cosApi =
                ComponentHolder.getInstance()
                        .getCosApi();
        apiService =
                ComponentHolder.getInstance()
                        .getApiService();
        accessPathTable =
                new TaskRepository(
                        ComponentHolder.getInstance()
                                .getDatabase()
                                .taskDao());
        new ConcurrentCache<>();
        new ConcurrentCache<>();
        new ConcurrentCache<>();
    }



    /**
     * Deletes a path's stored row; syncPendingPaths runs it on the disk executor after the service
     * accepts the path.
     */
    private void removeFromCache(PathResource pathInfo) {
        accessPathTable.deleteTask(pathInfo);
    }


    /**
     * A blocking pass over the stored path rows. Each row is sent again as bucket plus path, so
     * bucket "b" and path "/docs" give "b/docs", and the row is deleted only when the response has
     * no error. An exception on one row is printed and the loop goes on; a null or empty list does
     * nothing.
     */
    private void syncPendingPaths() {
        List<PathResource> pendingPaths = accessPathTable.getTasks();
        if (pendingPaths != null && pendingPaths.size() > 0) {
            for (PathResource pathInfo : pendingPaths) {
                try {
                    if (ComponentHolder.getInstance()
                            .getServiceFactory()
                            .getCloudAPIService(false)
                            .addAccessPath(new AddAccessPathRequest(pathInfo.bucket + pathInfo.path, pathInfo.region))
                            .response.error == null) {
                        CosApplication.getInstance().getExecutors().getDiskExecutor().execute(new Runnable() {
                            @Override public void run() {
                                removeFromCache(pathInfo);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Observers first see loading, then one Resource for each value from the source, built by
     * toUiResult. When a callback is given, the callback consumes each value and null is posted
     * instead.
     */
    private <T> LiveData<Resource<T>> mapResource(LiveData<ValueFactory<T>> source, ErrorCallback<T> errorCallback) {
        MediatorLiveData<Resource<T>> result = new MediatorLiveData<>();
        result.postValue(Resource.loading(null));
        result.addSource(source, new Observer<ValueFactory<T>>() {
            @Override
            public void onChanged(ValueFactory<T> value) {
                result.postValue(toUiResult(value, errorCallback));
            }
        });
        return result;
    }


    /**
     * A Wrapper becomes success and a StringValue becomes an error with its message. When a
     * callback is given, the callback receives the value or message and null is returned. Any
     * other type returns null.
     */
    private <T> Resource<T> toUiResult(ValueFactory<T> value, ErrorCallback<T> errorCallback) {
        if(value instanceof Wrapper) {
            T v = ((Wrapper<T>) value).getValue();
            if(null == errorCallback) {
                return Resource.success(v);
            } else {
                errorCallback.onSuccess(v);
                return null;
            }
        }

        if(value instanceof StringValue) {
            String msg = ((StringValue<T>) value).getValue();
            if(null == errorCallback) {
                return Resource.error(msg, null);
            }else {
                errorCallback.onError(msg);
                return null;
            }
        }
        return null;
    }

    /**
     * Runs syncPendingPaths on the network executor because it makes blocking service calls.
     */
    private void triggerSync() {
        CosApplication.getInstance().getExecutors()
                .networkIO().execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                syncPendingPaths();
                            }
                        }
                );

    }


    public void refresh() {
        // Only clears the cached table, and does so asynchronously; no fetch starts here.
        accessPathTable.clearCacheAsync();
    }


    /**
     * The resource reads the table through loadFromDb and fetches again when the table is null or
     * empty, or when refresh is true. saveCallResult splits the fetched list and saves it.
     */
    public NetworkBoundResource<CloudApiListBucketRequest, List<CosResource>> listBuckets(final boolean refresh) {
        return new NetworkBoundResource<CloudApiListBucketRequest, List<CosResource>>(new CloudApiListBucketRequest(),
                toaster) {
            @Override
            protected LiveData<ValueFactory<List<CosResource>>> createCall(CloudApiListBucketRequest cloudApiListBucketRequest) {
                LiveData<ValueFactory<List<CosResource>>> source = apiService.cloudApiListBucket();
                // For each bucket-list result, the access paths are listed and both results are
                // combined, so a new combined value is produced each time the access-path call
                // emits.
                return Transformations.switchMap(source, new Function<ValueFactory<List<CosResource>>, LiveData<ValueFactory<List<CosResource>>>>() {
                    @Override
                    public LiveData<ValueFactory<List<CosResource>>> apply(final ValueFactory<List<CosResource>> bucketResult) {

                        LiveData<ValueFactory<ListAccessPathResult>> working =
                                cosApi.listAccessPath();
                        // map success & error
                        return Transformations.map(working, new Function<ValueFactory<ListAccessPathResult>, ValueFactory<List<CosResource>>>() {
                            @Override
                            public ValueFactory<List<CosResource>> apply(ValueFactory<ListAccessPathResult> input) {
                                // Only a failure of both calls is an error, reported with the
                                // bucket-list message; when just one fails, the other's items come
                                // back as success.
                                if(bucketResult instanceof StringValue && input instanceof StringValue) {
                                    return ValueFactory.ofString(((StringValue<List<CosResource>>) bucketResult).getValue());
                                }
                                // Buckets come first and converted access paths after them, so 2
                                // buckets and 3 paths give one list of 5 in that order.
                                List<CosResource> cachedList = new ArrayList<>();
                                List<CosResource> pathResources = new ArrayList<>();
                                if(bucketResult instanceof Wrapper) {
                                    cachedList.addAll(((Wrapper<List<CosResource>>) bucketResult).getValue());
                                }

                                if(input instanceof Wrapper) {
                                    ListAccessPathResult response = ((Wrapper<ListAccessPathResult>) input).getValue();
                                    if(null != response) {
                                        List<ListAccessPathResult.Path> entities =
                                                response.response.paths;

                                        if(null != entities && entities.size() > 0) {
                                            for (ListAccessPathResult.Path path : response.response.paths) {
                                                PathResource data =
                                                        path.convertPathEntity();
                                                pathResources.add(data);
                                            }

                                            cachedList.addAll(pathResources);
                                        }
                                    }
                                }

                                // Every combined result also starts a background resend of the
                                // stored path rows.
                                triggerSync();
                                return ValueFactory.ofWrapper(cachedList);
                            }
                        });
                    }
                });

            }

            @Override
            protected void saveCallResult(List<CosResource> item, boolean fromDB) {
                // Splits the mixed list again: PathResource entries are saved as items and every
                // other resource as a cloud item, both with the same fromDB flag.
                List<CosResource> res = new ArrayList<>();
                List<PathResource> ps = new ArrayList<>();
                for (CosResource data : item) {
                    if(data instanceof PathResource) {
                        ps.add((PathResource) data);
                    } else {
                        res.add(data);
                    }
                }

                accessPathTable.saveCloudItems(res, fromDB);
                accessPathTable.saveItems(ps, fromDB);
            }

            @Override
            protected boolean shouldFetch(List<CosResource> data) {
                return data == null || data.isEmpty() || refresh;
            }

            @Override
            protected LiveData<List<CosResource>> loadFromDb() {
                return accessPathTable.observeItems();
            }

        };
    }


    public LiveData<ValueFactory<Boolean>> createBucket(final String bucket, final String region, final COSACL acl, final boolean isVer) {
        LiveData<ValueFactory<Boolean>> origin =
                cosApi.createBucket(bucket, region, acl, isVer);
        // The API result passes through unchanged; only on success is the new bucket also saved in
        // the table, with the current UTC time, on the disk executor.
        return Transformations.map(origin, new Function<ValueFactory<Boolean>,
                ValueFactory<Boolean>>() {
            @Override
            public ValueFactory<Boolean> apply(ValueFactory<Boolean> input) {
                handleResult(input);
                return input;
            }

            private ValueFactory<Boolean> handleResult(ValueFactory<Boolean> result) {
                if(result instanceof Wrapper) {
                    CosApplication.getInstance().getExecutors().getDiskExecutor().execute(new Runnable() {
                        @Override public void run() {
                            cacheBucket(bucket, region);
                        }
                    });
                }
                return result;
            }

            private void cacheBucket(String name, String region) {
                accessPathTable.saveCloudItem(CosResource.create(name, region, TimeUtils.nowUtc(),
                        null));
            }
        });
    }

    /**
     * Registers bucket plus path as an access path. Observers see loading, then success with TRUE,
     * or the error message with FALSE.
     */
    public LiveData<Resource<Boolean>> copyObject(final String region, final String bucket, final String path) {
        MediatorLiveData<Resource<Boolean>> result = new MediatorLiveData<>();
        result.postValue(Resource.loading(null));

        LiveData<ValueFactory<Boolean>> source =
                cosApi.addAccessPath(bucket + path, region);

        result.addSource(source, new Observer<ValueFactory<Boolean>>() {
            @Override
            public void onChanged(ValueFactory<Boolean> booleanValueFactory) {
                if(booleanValueFactory instanceof Wrapper) {
                    result.postValue(Resource.success(Boolean.TRUE));
                    // On success, the path is also stored through saveTask on the disk executor;
                    // syncPendingPaths reads stored rows back through getTasks from the same
                    // table.
                    CosApplication.getInstance().getExecutors().getDiskExecutor().execute(new Runnable() {
                        @Override public void run() {
                            savePath(region, bucket, path);
                        }
                    });

                }else if(booleanValueFactory instanceof StringValue) {
                    result.postValue(Resource.error(((StringValue<Boolean>)booleanValueFactory).getValue(), Boolean.FALSE));
                }
            }

            private void savePath(String region, String bucket, String key) {
                accessPathTable.saveTask(PathResource.create(region, bucket, key));
            }
        });
        return result;
    }

    public LiveData<Resource<GetResourceByTagKeyResult>> getResourcesByTagKey(String tagKey) {
        // With a null callback, every emission becomes a Resource success or error that observers
        // receive directly.
        return mapResource(cosApi.getResourceByTagKey(tagKey), null);
    }

    /**
     * Hooks that do nothing by default; an instance passed to mapResource receives the results in
     * place of the LiveData.
     */
    private static class ErrorCallback<T> {
        void onError(String msg) {

        }

        void onSuccess(T value) {

        }
    }

    public LiveData<Resource<Boolean>> deleteBucket(final PathResource pathEntity) {
        MediatorLiveData<Resource<Boolean>> result = new MediatorLiveData<>();
        result.postValue(Resource.loading(null));
        // Removes bucket plus path remotely. Success is posted before the local cleanup runs on
        // the disk executor, so observers don't wait on it.
        result.addSource(cosApi.deleteAccessPath(pathEntity.bucket + pathEntity.path, pathEntity.region), new Observer<ValueFactory<Boolean>>() {
            @Override public void onChanged(ValueFactory<Boolean> booleanValueFactory) {
                if(booleanValueFactory instanceof Wrapper) {
                    result.postValue(Resource.success(Boolean.TRUE));
                    CosApplication.getInstance().getExecutors().getDiskExecutor().execute(new Runnable() {
                        @Override public void run() {
                            deleteLocal(pathEntity);
                        }
                    });

                }else if(booleanValueFactory instanceof StringValue) {
                    result.postValue(Resource.error(((StringValue<Boolean>)booleanValueFactory).getValue(), Boolean.FALSE));
                }
            }


            private void deleteLocal(PathResource entity) {
                accessPathTable.deleteTask(entity);
                TransferDao transferTable =
                        ComponentHolder.getInstance()
                                .getDatabase()
                                .transferDao();
                // Drops the first character of the path for the transfer table, so "/docs/"
                // becomes "docs/". Exceptions from the update are swallowed, so the result already
                // posted stays as it is.
                String tmpPath = entity.path.substring(1);

                try {
                    transferTable.updateChunkState(entity.region, entity.bucket, tmpPath);
                } catch (Exception e ) {

                }

            }
        });
        return result;
    }

}
