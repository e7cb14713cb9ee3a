/*
 * Loads the version entries ObjectVersionListLoader returns for parentPrefix, then appends a
 * common-prefix entry for the folder and reports the total. Every entry is then deleted by key and
 * version ID through one BatchDeleteTask. Each delete result is relayed on the MediatorLiveData
 * returned by start(), which first carries a start result. When a result with status 3 arrives and
 * no result so far has listed failed URIs, saveLoginByKeyAsync is called for the folder on a
 * background executor. No copy request is made in this class.
 */
package com.qcloud.cos.browse.resource.objectcopy;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.qcloud.cos.base.coslib.api.result.BatchOperationResult;
import com.qcloud.cos.base.coslib.db.dao.TransferDao;
import com.qcloud.cos.base.coslib.db.dao.repository.AsyncTaskRepository;
import com.qcloud.cos.base.coslib.db.bucket.ListEntry;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;

import app.bucket.ComponentHolder;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BatchMoveFolderTask extends BaseObjectTask {

    private String region;
    private String bucket;
    /**
     * Filled only by a successful load; moveBatch iterates it, so the load must come first.
     */
    private List<ListEntry> records;
    private String folderKey;
    private String unusedName;
    private String parentPrefix;

    private TransferDao database;
    /**
     * Built from database; every repository call in this class goes through it.
     */
    private AsyncTaskRepository objectDao;
    private MediatorLiveData<BatchOperationResult> result;

    public BatchMoveFolderTask(String region, String bucket, String folderKey, String parentPrefix) {
        this.region = region;
        this.bucket = bucket;
        this.folderKey = folderKey;
        this.parentPrefix = parentPrefix;
        this.unusedName = unusedName;
        this.result = new MediatorLiveData<>();

        database = ComponentHolder.getInstance().getDatabase().transferDao();
        objectDao = new AsyncTaskRepository(database);
    }

    private void moveBatch() {
        List<String> keys = new LinkedList<>();
        // keys and versionIds stay index-aligned: each entry adds one element to both, so the i-th
        // version ID belongs to the i-th key, including the appended folder entry.
        List<String> versionIds = new LinkedList<>();
        for (ListEntry e: records) {
            keys.add(e.key);
            versionIds.add(e.versionId);
        }
        BatchDeleteTask batchDelete = new BatchDeleteTask(region, bucket, keys, versionIds);
        // Latch: once any result lists failed URIs it stays true, so a later clean status-3 result
        // cannot trigger the repository call.
        AtomicBoolean failed = new AtomicBoolean(false);
        result.addSource(batchDelete.execute(), new Observer<BatchOperationResult>() {
            private void persistMove() {
                objectDao.saveLoginByKeyAsync(bucket, folderKey, "/", parentPrefix, "");
            }

            @Override
            public void onChanged(BatchOperationResult o) {
                if (!failed.get()) {
                    failed.set(o.failedUris != null && !o.failedUris.isEmpty());
                }

                if (o.status == 3 && !failed.get()) {
                    // onChanged runs on the main thread, so the repository call is handed to the
                    // background executor instead of running inline; the result is still forwarded
                    // at once.
                    CosApplication.getInstance().getExecutors().getBackgroundExecutor().execute(() -> persistMove());
                }
                result.setValue(o);
            }
        });
    }

    private void loadRecords() {
        ObjectVersionListLoader loader = new ObjectVersionListLoader(region, bucket, parentPrefix);
        result.addSource(loader.execute(), new Observer<ValueFactory<List<ListEntry>>>() {
            @Override
            public void onChanged(ValueFactory<List<ListEntry>> value) {
                if (value == null) {
                    return;
                }
                if (value instanceof StringValue) {
                    // A loader error ends the task as a failed result before any delete is
                    // started.
                    result.setValue(BatchOperationResult.failed(((StringValue) value).getValue()));
                } else if (value instanceof Wrapper) {
                    records = ((Wrapper<List<ListEntry>>) value).getValue();
                    // The folder is added as a common-prefix entry to the loaded list itself, so 4
                    // loaded versions report counted(5) and five key/version pairs go to the
                    // delete.
                    records.add(ListEntry.createCommonPrefix(region, bucket, folderKey, "/", parentPrefix));
                    result.setValue(BatchOperationResult.counted(records.size()));
                    moveBatch();
                }
            }
        });
    }

    public LiveData<BatchOperationResult> start() {
        // The start result is set after the loader is registered but before the caller observes,
        // so observers see it first.
        loadRecords();
        result.setValue(BatchOperationResult.start());
        return result;
    }
}
