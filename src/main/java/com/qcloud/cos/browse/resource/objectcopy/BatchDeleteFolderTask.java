/*
 * Deletes a folder together with the objects ObjectListLoader returns for parentPrefix. It loads
 * the list, appends an entry for the folder itself, reports the count, then hands every path to
 * one BatchDeleteTask and relays each of its results. Every step feeds the single MediatorLiveData
 * returned by start(), which first carries a start result. When a result with status 3 arrives and
 * no result so far has listed failed URIs, removeLoginAsync is called on the transfer-database
 * repository for the folder.
 */
package com.qcloud.cos.browse.resource.objectcopy;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.qcloud.cos.base.coslib.api.result.BatchOperationResult;
import com.qcloud.cos.base.coslib.db.dao.TransferDao;
import com.qcloud.cos.base.coslib.db.dao.repository.AsyncTaskRepository;
import com.qcloud.cos.base.coslib.db.bucket.CosObject;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;

import app.bucket.ComponentHolder;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BatchDeleteFolderTask extends BaseObjectTask {

    private String region;
    private String bucket;
    private String folderKey;
    private String parentPrefix;
    /**
     * Set only when the loader succeeds; deleteBatch reads it, so it must not run before
     * loadRecords has delivered a list.
     */
    private List<CosObject> records;

    private AsyncTaskRepository objectDao;
    private MediatorLiveData<BatchOperationResult> result;

    public BatchDeleteFolderTask(String region, String bucket, String folderKey, String parentPrefix) {
        this.region = region;
        this.bucket = bucket;
        this.folderKey = folderKey;
        this.result = new MediatorLiveData<>();
        this.parentPrefix = parentPrefix;
        TransferDao dao = ComponentHolder.getInstance().getDatabase().transferDao();
        objectDao = new AsyncTaskRepository(dao);
    }

    private void deleteBatch() {
        // Paths keep list order, with the folder entry that loadRecords appended coming last.
        List<String> keys = new LinkedList<>();
        for (CosObject o: records) {
            keys.add(o.path);
        }
        BatchDeleteTask batchDelete = new BatchDeleteTask(region, bucket, keys, null);
        // Acts as a latch and as a mutable holder the anonymous observer can capture: once any
        // result reports failed URIs it stays true, so a later clean status-3 result cannot
        // trigger the database call.
        AtomicBoolean failed = new AtomicBoolean(false);
        result.addSource(batchDelete.execute(), new Observer<BatchOperationResult>() {
            @Override
            public void onChanged(BatchOperationResult o) {
                if (!failed.get()) {
                    failed.set(o.failedUris != null && !o.failedUris.isEmpty());
                }

                // The repository call happens only for status 3 with no failure seen; every result
                // is forwarded to the caller either way.
                if (o.status == 3 && !failed.get()) {
                    objectDao.removeLoginAsync(bucket, folderKey, "/", parentPrefix);
                }
                result.setValue(o);
            }
        });
    }

    private void loadRecords() {
        ObjectListLoader loader = new ObjectListLoader(region, bucket, parentPrefix);
        result.addSource(loader.execute(), new Observer<ValueFactory<List<CosObject>>>() {
            @Override
            public void onChanged(ValueFactory<List<CosObject>> value) {
                if (value == null) {
                    return;
                }
                // A loader error ends the task as a failed result, and no deletion is attempted.
                if (value instanceof StringValue) {
                    result.setValue(BatchOperationResult.failed(((StringValue) value).getValue()));
                } else if (value instanceof Wrapper) {
                    records = ((Wrapper<List<CosObject>>) value).getValue();
                    // The loaded list itself is extended with the folder entry, so 5 loaded
                    // objects report counted(6) and six paths are deleted.
                    records.add(CosObject.createWithUrl(region, bucket, folderKey, "/", parentPrefix));
                    result.setValue(BatchOperationResult.counted(records.size()));
                    deleteBatch();
                }
            }
        });
    }

    public LiveData<BatchOperationResult> start() {
        // The start result is set after the loader is registered but before the caller observes,
        // so it is the first value an observer sees.
        loadRecords();
        result.setValue(BatchOperationResult.start());
        return result;
    }
}
