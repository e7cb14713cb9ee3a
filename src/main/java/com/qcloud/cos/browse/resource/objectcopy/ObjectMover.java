/*
 * Moves one object by copying it to a destination and, if the copy succeeds, updating the local
 * cache and deleting the source. The copy runs first; its success schedules cache and task updates
 * on the disk executor. That job then hands the source delete to the main thread. The returned
 * LiveData receives either the copy's error or the delete call's result, so success is reported
 * only after the source is gone.
 */
package com.qcloud.cos.browse.resource.objectcopy;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.coslib.db.dao.TransferDao;
import com.qcloud.cos.base.coslib.db.dao.repository.AsyncTaskRepository;
import com.qcloud.cos.base.coslib.db.dao.repository.TaskRepository;
import com.qcloud.cos.base.coslib.db.bucket.PathResource;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;

import app.cos.lib.core.BrowserEndpoint;
import app.bucket.ComponentHolder;

public class ObjectMover extends BaseObjectTask {
    private final COSUri uri;
    private final BrowserEndpoint destination;
    private final MediatorLiveData<ValueFactory<Boolean>> resultData;
    private final TransferDao cacheDb;
    private final AsyncTaskRepository cacheHelper;

    /**
     * Target key; when null on construction it is filled in from ObjectCopyTask.buildTargetKey
     * before the copy starts, and the cache steps use it afterwards.
     */
    private String newName;

    public ObjectMover(COSUri uri, BrowserEndpoint destination, String newName) {
        this.uri = uri;
        this.destination = destination;
        this.newName = newName;

        this.cacheDb = ComponentHolder.getInstance().getDatabase().transferDao();
        this.cacheHelper = new AsyncTaskRepository(cacheDb);
        this.resultData = new MediatorLiveData<>();
    }

    /**
     * Emits copy errors straight to resultData; a successful copy is not posted and only leads to
     * the cache update and delete.
     */
    private void copyObject() {
        ObjectCopyTask copyTask = new ObjectCopyTask(uri, destination, newName);
        if (newName == null) {
            this.newName = copyTask.buildTargetKey(uri.getPrefix(), destination.prefix, uri.key);
        }

        copyTask.setSameBucket(sameBucket);
        this.resultData.addSource(copyTask.execute(), new Observer<ValueFactory<Boolean>>() {
            @Override
            public void onChanged(ValueFactory<Boolean> resource) {
                if (resource == null) {
                    return;
                }
                if (resource instanceof Wrapper) {
                    scheduleCacheUpdate();
                } else if (resource instanceof StringValue) {
                    resultData.setValue(resource);
                }
            }
        });
    }

    /**
     * The cache lookups below are database work, so they run on the disk executor rather than the
     * observer's thread.
     */
    private void scheduleCacheUpdate() {
        CosApplication.getInstance().getExecutors().getDiskExecutor().execute(() -> updateCacheAndDeleteSource());
    }

    private void updateCacheAndDeleteSource() {
        // Selected objects carry access paths and task rows, so these are moved from the source to
        // the destination key. Other objects only get a chunk state update for the new key.
        if (cacheDb.findItemByKey(uri.region, uri.bucket, uri.key).selected) {
            cacheDb.updateTaskState(destination.region, destination.bucket, newName);
            String sourceResource = uri.bucket + "/" + uri.key;
            String destResource = destination.bucket + "/" + newName;
            api.deleteAccessPath(sourceResource, uri.region);
            api.addAccessPath(destResource, destination.region);

            // Task row failures are swallowed so the source delete still runs.
            try {
                TaskRepository helper = new TaskRepository(
                        ComponentHolder.getInstance().getDatabase().taskDao());
                helper.deleteTask(PathResource.parse(uri.region, uri.bucket + "/" + uri.key));
                helper.saveTask(PathResource.parse(destination.region, destination.bucket + "/" + newName));

            } catch (Exception ignored) { }

        } else {
            cacheDb.updateChunkState(destination.region, destination.bucket, newName);
        }

        // Deletes the source object
        CosApplication.getInstance().getExecutors().mainThread().execute(new Runnable() {
            @Override
            public void run() {

                api.deleteObject(uri.region, uri.bucket, uri.key, uri.versionId).observeForever(new Observer<ValueFactory<Boolean>>() {
                    @Override
                    public void onChanged(ValueFactory<Boolean> resource) {
                        if (resource == null) {
                            return;
                        }
                        // Both success and failure of the delete go to the caller; only a
                        // successful delete updates the cache entry for the source key.
                        resultData.setValue(resource);
                        if (resource instanceof Wrapper) {
                            cacheHelper.saveOrDelete(uri.bucket, uri.key, uri.versionId);
                        }
                    }
                });

            }
        });
    }

    public LiveData<ValueFactory<Boolean>> move() {
        copyObject();
        return resultData;
    }
}
