/*
 * Renames an object within one bucket by copying it to a new key, updating the cache, and deleting
 * the old key, reporting progress as a Resource. Unless forceOverwrite is set, it first checks the
 * new key with headObject and stops with a file-exists error if it is taken. After a successful
 * copy, the cache and task work runs on the disk executor. The delete is then issued from the main
 * thread, and its success is posted before the cached item's key field is rewritten on the disk
 * executor. Any StringValue along the way becomes Resource.error with that message.
 */
package com.qcloud.cos.browse.resource.objectcopy;

import com.qcloud.cos.browse.R;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.coslib.db.dao.TransferDao;
import com.qcloud.cos.base.coslib.db.dao.repository.TaskRepository;
import com.qcloud.cos.base.coslib.db.bucket.PathResource;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.browse.ResourceIds;

import app.cos.lib.core.BrowserEndpoint;
import app.bucket.ComponentHolder;

public class ObjectRenamer extends BaseObjectTask {

    private final String region;
    private final String bucket;
    private final String targetRegion;
    private final String key;
    private final String newKey;
    private final TransferDao cacheDb;
    private final MediatorLiveData<Resource<Boolean>> resultData;
    /**
     * Read only by start(), so it must be set before rename() is called.
     */
    private boolean forceOverwrite;

    public ObjectRenamer(String region, String bucket, String targetRegion, String key, String newKey) {
        this.region = region;
        this.bucket = bucket;
        this.targetRegion = targetRegion;
        this.key = key;
        this.newKey = newKey;
        this.cacheDb = ComponentHolder.getInstance().getDatabase().transferDao();
        this.resultData = new MediatorLiveData<>();
    }

    private void copyObject() {
        // Builds the source URI from region, bucket and key with no version id.
        COSUri uri = new COSUri(region, bucket, key, null, null, null);
        BrowserEndpoint destination = new BrowserEndpoint(region, bucket, targetRegion);
        ObjectCopyTask copyTask = new ObjectCopyTask(uri, destination, newKey);
        copyTask.setSameBucket(sameBucket);
        // A successful copy is not posted here; it only schedules the cache update and delete, and
        // the caller keeps seeing loading until the delete reports.
        resultData.addSource(copyTask.execute(), new Observer<ValueFactory<Boolean>>() {
            @Override
            public void onChanged(ValueFactory<Boolean> resource) {
                if (resource instanceof Wrapper) {
                    scheduleDelete();
                } else if (resource instanceof StringValue) {
                    resultData.setValue(Resource.error(((StringValue) resource).getValue(), null));
                }
            }
        });
    }

    private void scheduleDelete() {
        CosApplication.getInstance().getExecutors().getDiskExecutor().execute(() -> updateCacheAndDelete());
    }

    /**
     * Runs on the disk executor. Selected items have their task state, access paths and task rows
     * moved to newKey, while other items only get a chunk state update.
     */
    private void updateCacheAndDelete() {
        if (cacheDb.findItemByKey(region, bucket, key).selected) {
            cacheDb.updateTaskState(region, bucket, newKey);
            api.addAccessPath(bucket + "/" + newKey, region);
            api.deleteAccessPath(bucket + "/" + key, region);

            // Task row failures are swallowed so the old object is still deleted.
            try {
                TaskRepository helper = new TaskRepository(ComponentHolder.getInstance().getDatabase().taskDao());
                helper.deleteTask(PathResource.parse(region, bucket + "/" + key));
                helper.saveTask(PathResource.parse(region, bucket + "/" + newKey));

            } catch (Exception ignored) { }

        } else {
            cacheDb.updateChunkState(region, bucket, newKey);
        }

        // The delete and its observer are set up on the main thread, as setValue and addSource
        // require.
        CosApplication.getInstance().getExecutors().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                // Deletes the old key with no version id.
                LiveData<ValueFactory<Boolean>> result = api.deleteObject(region, bucket, key, null);
                resultData.addSource(result, new Observer<ValueFactory<Boolean>>() {

                    // Rewrites the cached item from key to newKey; it is called only after a
                    // successful delete.
                    private void updateFields() {
                        cacheDb.updateItemField(bucket, key, newKey);
                    }

                    @Override
                    public void onChanged(ValueFactory<Boolean> resource) {
                        if (resource instanceof Wrapper) {
                            // Success is posted before updateFields runs, so observers may react
                            // while the cache still holds the old key.
                            resultData.setValue(Resource.success(Boolean.TRUE));
                            CosApplication.getInstance().getExecutors().getDiskExecutor()
                                    .execute(() -> updateFields());
                        } else if (resource instanceof StringValue) {
                            resultData.setValue(Resource.error(((StringValue) resource).getValue(), null));
                        }
                    }
                });
            }
        });
    }

    /**
     * Checks whether newKey already exists; a headObject error stops the rename without copying.
     */
    private void checkExists() {
        LiveData<ValueFactory<Boolean>> result = api.headObject(region, bucket, newKey);
        resultData.addSource(result, new Observer<ValueFactory<Boolean>>() {
            @Override
            public void onChanged(ValueFactory<Boolean> resource) {
                if (resource instanceof Wrapper) {
                    boolean exists = ((Wrapper<Boolean>) resource).getValue();
                    // An existing target ends the rename with the localized file-exists message.
                    if (exists) {
                        resultData.setValue(Resource.error(CosApplication.getInstance()
                                .getString(R.string.fileAlreadyExists), null));
                    } else {
                        copyObject();
                    }
                } else if (resource instanceof StringValue) {
                    resultData.setValue(Resource.error(((StringValue) resource).getValue(), null));
                }
            }
        });
    }

    /**
     * Posts loading first, then either copies straight away or checks the target. Like the later
     * callbacks, this needs the main thread.
     */
    private void start() {
        resultData.setValue(Resource.loading(null));
        if (forceOverwrite) {
            copyObject();
        } else {
            checkExists();
        }
    }

    public LiveData<Resource<Boolean>> rename() {
        start();
        return resultData;
    }

    /**
     * Skips the existence check, so an existing object at newKey is copied over.
     */
    public void setForceOverwrite(boolean forceOverwrite) {
        this.forceOverwrite = forceOverwrite;
    }
}
