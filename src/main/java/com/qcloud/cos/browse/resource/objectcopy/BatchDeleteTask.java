/*
 * Deletes a list of object keys from one bucket directory in pages of up to 200 keys, sending one
 * page at a time and starting the next page only after the previous delete reports back. Every
 * key's result flows into a single MediatorLiveData: first a count of all keys, then a partial
 * result for each page except the last, then a complete result. After each page, a disk-thread job
 * removes access paths and task rows for the deleted objects that are marked selected in the
 * cache. It then either deletes their cache rows or updates their status, depending on whether
 * version ids were supplied.
 */
package com.qcloud.cos.browse.resource.objectcopy;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.coslib.api.result.BatchOperationResult;
import com.qcloud.cos.base.coslib.db.bucket.CosObject;
import com.qcloud.cos.base.coslib.db.dao.TransferDao;
import com.qcloud.cos.base.coslib.db.dao.repository.TaskRepository;
import com.qcloud.cos.base.ui.CosApplication;

import app.bucket.ComponentHolder;

import java.util.LinkedList;
import java.util.List;

public class BatchDeleteTask extends BaseObjectTask {
    /**
     * Bucket and directory are passed to the delete call and to the cache and task cleanup for
     * every page.
     */
    private String bucketName;
    private String directory;
    private List<String> keys;
    /**
     * Parallel to keys by index; null means unversioned deletes, which also switches the cache
     * update from row removal to a status update.
     */
    private List<String> versionIds;
    /**
     * Fixed page size; a list of 450 keys is sent as pages of 200, 200 and 50.
     */
    private int pageSize = 200;
    /**
     * Index of the first key not yet sent. Only nextKeyBatch advances it, so it never exceeds
     * keys.size().
     */
    private int offset;

    /**
     * Single output stream for the whole task; each page's delete LiveData is added to it as a
     * source.
     */
    private MediatorLiveData<BatchOperationResult> resultData;

    private TransferDao cacheDb;

    public BatchDeleteTask(String bucketName, String directory, List<String> keys, List<String> versionIds) {
        this.bucketName = bucketName;
        this.directory = directory;
        this.keys = keys;
        this.versionIds = versionIds;

        this.resultData = new MediatorLiveData<>();
        this.offset = 0;

        this.cacheDb = ComponentHolder.getInstance().getDatabase().transferDao();
    }

    /**
     * Sends one page and chains the next one from the page's observer, so only one delete request
     * is in flight at a time.
     */
    private void deleteNextBatch() {
        String[][] batch = nextKeyBatch();
        // An empty key list reaches this branch on the first call and reports a complete result
        // with empty lists right away. The length checks guard against a malformed batch.
        if (batch == null || batch.length != 2 || batch[0].length != batch[1].length ||batch[0].length == 0) {
            this.resultData.setValue(BatchOperationResult.complete(
                    new LinkedList<>(), new LinkedList<>(), new LinkedList<>()));
            return;
        }
        LiveData<BatchOperationResult> result = api.deleteObjects(bucketName, directory, batch[0], batch[1]);
        // As a MediatorLiveData source, this observer only runs while resultData has an active
        // observer, so the chain stalls if nobody is observing the returned LiveData.
        resultData.addSource(result, new Observer<BatchOperationResult>() {
            @Override
            public void onChanged(final BatchOperationResult result) {
                // Offset was already advanced past this page, so it tells whether keys remain.
                // With 400 keys, the second page leaves offset at 400, which reports complete and
                // sends no empty third request.
                if (offset < keys.size()) {
                    resultData.setValue(BatchOperationResult.completePart(
                            result.successUris, result.failedUris, result.errorMessages));
                    deleteNextBatch();
                } else {
                    resultData.setValue(BatchOperationResult.complete(
                            result.successUris, result.failedUris, result.errorMessages));
                }

                // Cache and task cleanup runs on the disk executor so database work stays off the
                // main thread, where setValue above must run.
                CosApplication.getInstance().getExecutors().getDiskExecutor().execute(() -> updateCache(result));
            }

            private void updateCache(BatchOperationResult result) {
                List<String> removedPaths = new LinkedList<>();
                for (COSUri uri : result.successUris) {
                    // Only selected items have an access path and task rows to drop; task keys
                    // carry a leading slash. An object the cache does not hold has neither.
                    CosObject item = cacheDb.findItemByKey(uri.region, uri.bucket, uri.key);
                    if (item != null && item.selected) {
                        String resource = uri.bucket + "/" + uri.key;
                        // Access paths are keyed as bucket/key in the object's own region.
                        api.deleteAccessPath(resource, uri.region);
                        removedPaths.add("/" + uri.key);
                    }
                }

                // Failures while dropping task rows are swallowed, so the cache status update
                // below still runs.
                try {
                    if (!removedPaths.isEmpty()) {
                        TaskRepository helper = new TaskRepository(ComponentHolder.getInstance().getDatabase().taskDao());
                        helper.deleteByKeys(bucketName, directory, removedPaths);
                    }
                } catch (Exception ignored) { }

                // With version ids, the successful rows are removed outright; without them, their
                // keys are passed to a status update for the directory.
                if (versionIds != null) {
                    cacheDb.deleteByUris(result.successUris);
                } else {
                    List<String> keys = new LinkedList<>();
                    for (COSUri uri : result.successUris) {
                        keys.add(uri.key);
                    }
                    cacheDb.updateStatusByIds(directory, keys);
                }
            }
        });
    }

    // Returns the next page of keys in [0] and their version ids in [1], or null when all keys are taken.
    private String[][] nextKeyBatch() {
        // Taking the smaller of the remaining count and pageSize keeps the last page short. For
        // example, 450 keys at offset 400 gives 50.
        int batchSize = Math.min(keys.size() - offset, pageSize);
        if (batchSize == 0) return null;

        String[][] result = new String[2][batchSize];
        for (int i = 0; i < batchSize; i++) {
            result[0][i] = keys.get(offset + i);
            // Missing version ids, whether the list is null or shorter than keys, become empty
            // strings so both arrays keep the same length.
            result[1][i] = (versionIds == null || versionIds.size() <= offset + i)
                    ? "" : versionIds.get(offset + i);
        }
        offset += batchSize;
        return result;
    }

    /**
     * Must be called on the main thread, because setValue is used both here and in every page
     * callback.
     */
    public LiveData<BatchOperationResult> execute() {
        // The total count is posted before any page result, so observers can size progress before
        // deletions report.
        this.resultData.setValue(BatchOperationResult.counted(keys.size()));
        deleteNextBatch();
        return resultData;
    }
}
