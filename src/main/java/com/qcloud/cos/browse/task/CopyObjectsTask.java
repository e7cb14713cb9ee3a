/*
 * Runnable that copies or moves a list of object keys from one bucket prefix to another and
 * mirrors the outcome in the local object database. run posts a start result and renames
 * destination keys where needed. It then calls the copy API and, on the main thread, attaches the
 * API's LiveData as a source of resultLiveData. Every result is posted onward. For status 2 or 3,
 * recordCopyResult writes destination rows, plus updated source rows for a move, on the disk
 * executor. getResult exposes the posted results through CopyResultMapper.
 */
package com.qcloud.cos.browse.task;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Transformations;

import com.qcloud.cos.base.coslib.api.ApiService;
import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.coslib.api.action.TimestampRenameAction;
import com.qcloud.cos.base.coslib.api.result.BatchOperationResult;
import com.qcloud.cos.base.coslib.db.dao.SearchObjectDao;
import com.qcloud.cos.base.coslib.db.entity.CloudItem;
import com.qcloud.cos.base.coslib.db.entity.ObjectListing;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.ExecutorProvider;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import com.qcloud.cos.base.ui.util.DateUtils;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.browse.di.AppComponentHolder;

import app.bucket.ComponentHolder;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@Deprecated
public class CopyObjectsTask implements Runnable {
    private ApiService apiService;
    private SearchObjectDao database;
    private MediatorLiveData<BatchOperationResult> resultLiveData;
    private ExecutorProvider executor;
    private String srcBucket;
    private String srcRegion;
    private String srcPrefix;
    private String[] srcKeys;
    /**
     * Maps each source key to its final destination key. It is built in run before the copy call,
     * and recordCopyResult depends on it being set.
     */
    Map<String, String> renamedKeys;
    private String dstBucket;
    private String dstRegion;
    private String dstPrefix;
    private boolean move;
    /**
     * Parallel to srcKeys by index; when null, run fills it with a copy of srcKeys.
     */
    private String[] dstKeys;

    public CopyObjectsTask(String srcBucket, String srcRegion, String srcPrefix, String[] srcKeys,
                           String dstBucket, String dstRegion, String dstPrefix, String[] dstKeys) {
        this(srcBucket, srcRegion, srcPrefix, srcKeys, dstBucket, dstRegion, dstPrefix, dstKeys, false);
    }

    public CopyObjectsTask(String srcBucket, String srcRegion, String srcPrefix, String[] srcKeys,
                           String dstBucket, String dstRegion, String dstPrefix, String[] dstKeys, boolean move) {
        this.srcBucket = srcBucket;
        this.srcRegion = srcRegion;
        this.srcPrefix = srcPrefix;
        this.dstBucket = dstBucket;
        this.dstPrefix = dstPrefix;
        this.dstRegion = dstRegion;
        this.srcKeys = srcKeys;
        this.dstKeys = dstKeys;
        this.move = move;

        // Dependencies are pulled from global holders at construction, so the task must be created
        // after those components exist.
        apiService = ComponentHolder.getInstance().getApiService();
        database = ComponentHolder.getInstance().getDatabase().searchObjectDao();
        resultLiveData = new MediatorLiveData<>();
        executor = CosApplication.getInstance().getExecutors();
    }

    private void onListenerNotified(BatchOperationResult batchOperationResult) {
    }

    /**
     * For each successful URI, strips srcPrefix from the key to get the relative source key and
     * maps it through renamedKeys. It then copies size, remark and tag from the cached source row
     * into a new destination row. URIs with no cached row or no mapping are skipped. Example:
     * srcPrefix "a/" and key "a/x/f.txt" give srcKey "x/f.txt", and the destination key is
     * dstPrefix plus renamedKeys.get("x/f.txt").
     */
    private void recordCopyResult(BatchOperationResult result, String dstPath) {
        List<CloudItem> dstCloudItems = new LinkedList<>();
        List<CloudItem> srcCloudItems = new LinkedList<>();
        for (COSUri cosUri : result.successUris) {
            String srcKey = cosUri.key.substring(srcPrefix.length());
            String dstKey = renamedKeys.get(srcKey);
            String fullPath = CloudItem.buildFullPath(srcRegion, srcBucket, cosUri.key);
            CloudItem srcItem = database.getObject(fullPath);
            if (srcItem == null || TextUtils.isEmpty(dstKey)) {
                continue;
            }

            CloudItem dstItem = new CloudItem(dstRegion, dstBucket, dstPrefix.concat(dstKey), DateUtils.currentDateTime(),
                    srcItem.size, srcItem.remark, srcItem.tag);
            dstCloudItems.add(dstItem);

            // For a move, the source rows are rebuilt with the same key and a fresh timestamp,
            // then passed to updateObjects under the source listing path.
            if (move) {
                srcCloudItems.add(new CloudItem(srcRegion, srcBucket, srcPrefix.concat(srcKey), DateUtils.currentDateTime(),
                        srcItem.size, srcItem.remark, srcItem.tag));
            }

            // Nested keys also add a placeholder row for the destination parent folder and
            // invalidate the cached listing of the source parent folder.
            if (srcKey.contains("/")) {
                String dstParentPath = dstPrefix.concat(PathUtils.getParentPath(dstKey));
                String srcParentPath = srcPrefix.concat(PathUtils.getParentPath(srcKey));
                // insert dst parent path item
                dstCloudItems.add(new CloudItem(dstRegion, dstBucket, dstParentPath, "", 0L, "", ""));
                // refresh the source parent path
                AppComponentHolder.get().getBrowseRepository().invalidatePath(srcBucket, srcParentPath);
            }
        }

        // The batch is stored under the destination listing path that run built from dstBucket and
        // dstPrefix.
        database.replaceObjects(dstPath, dstCloudItems);
        if (move) {
            String srcPath = ObjectListing.buildPrefix(srcBucket, srcPrefix);
            database.updateObjects(srcPath, srcCloudItems);
        }
    }

    private void dispatchResult(String dstPath, final BatchOperationResult batchOperationResult) {
        if (batchOperationResult == null) {
            return;
        }

        // Only status 2 or 3 leads to a database write; every non-null result is still posted
        // below.
        if (batchOperationResult.status == 2
                || batchOperationResult.status == 3) {
            // The database work goes to the disk executor, and the result is posted without
            // waiting for it.
            executor.getDiskExecutor().execute(() -> recordCopyResult(batchOperationResult, dstPath));
        }

        resultLiveData.postValue(batchOperationResult);
    }

    /**
     * Pairs keys by index up to the shorter array. Example: srcKeys {a, b} and dstKeys {a2, b2}
     * give a->a2 and b->b2.
     */
    private Map<String, String> buildRenameMap(String[] srcKeys, String[] dstKeys) {
        Map<String, String> map = new HashMap<>();
        int len = minLength(srcKeys, dstKeys);
        for (int i = 0; i < len; i++) {
            map.put(srcKeys[i], dstKeys[i]);
        }

        return map;
    }

    /**
     * A null dst array leaves the source length unchanged.
     */
    private int minLength(String[] src, String[] dst) {
        int len = src.length;
        if (dst != null) {
            len = Math.min(len, dst.length);
        }

        return len;
    }

    private BatchOperationResult notifyListeners(BatchOperationResult result) {
        onListenerNotified(result);
        return result;
    }

    /**
     * Each call builds a new mapped LiveData, and processResult runs for an emission only while
     * that LiveData has an observer.
     */
    public LiveData<BatchOperationResult> getResult() {
        return Transformations.map(resultLiveData, new CopyResultMapper(this));
    }

    @Override
    public void run() {
        // Posted first, so observers see the start before any rename lookup or API call.
        resultLiveData.postValue(BatchOperationResult.start());

        if (dstKeys == null) {
            dstKeys = new String[srcKeys.length];
            System.arraycopy(srcKeys, 0, dstKeys, 0, srcKeys.length);
        }

        // A key is renamed only when its destination name equals its source name and upload
        // override is off. Keys the caller already renamed, and every key under override, keep
        // their given destination.
        for (int i = 0; i < srcKeys.length; i++) {
            if (!srcKeys[i].equals(dstKeys[i])
                    || ComponentHolder.getInstance().getConfig().isUploadOverride()) {
                continue;  // no rename needed
            }

            ValueFactory<String> valueFactory = new TimestampRenameAction(apiService, dstRegion, dstBucket, dstPrefix)
                    .rename(srcKeys[i]);
            // A StringValue carries an error message, so the task posts a failure and stops before
            // any copy is issued.
            if (valueFactory instanceof StringValue) {
                resultLiveData.postValue(BatchOperationResult.failed(((StringValue) valueFactory).getValue()));
                return;
            }

            dstKeys[i] = ((Wrapper<String>) valueFactory).getValue();
        }

        renamedKeys = buildRenameMap(srcKeys, dstKeys);

        final String dstPath = ObjectListing.buildPrefix(dstBucket, dstPrefix);
        LiveData<BatchOperationResult> taskResult = apiService.copyObjects(srcRegion, srcBucket, srcPrefix, srcKeys,
                dstRegion, dstBucket, dstPrefix, dstKeys, move);
        // addSource must run on the main thread, so it is posted there; dstPath is captured for
        // the database write in dispatchResult.
        executor.mainThread().execute(() -> resultLiveData.addSource(taskResult, result -> dispatchResult(dstPath, result)));
    }

    /**
     * onListenerNotified is empty, so each result passes through unchanged.
     */
    public BatchOperationResult processResult(BatchOperationResult result) {
        return notifyListeners(result);
    }
}
