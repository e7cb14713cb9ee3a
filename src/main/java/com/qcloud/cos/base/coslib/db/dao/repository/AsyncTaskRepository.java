/*
 * Runs transfer-related writes against a TransferDao on the application's disk executor and hands
 * out the DAO's LiveData for reads. Each public asynchronous method posts a lambda that calls one
 * private helper, and each helper makes exactly one DAO call. Some helpers first build a group key
 * from user, bucket and full key with CommonPrefix.buildKey or VersionListing.buildKey. The posted
 * writes return nothing to the caller, so a caller cannot tell when a write has finished. The
 * order in which they run is up to the executor. The load methods bypass the executor and return
 * the DAO's LiveData directly.
 */
package com.qcloud.cos.base.coslib.db.dao.repository;

import androidx.lifecycle.LiveData;

import com.qcloud.cos.base.coslib.db.dao.TransferDao;
import com.qcloud.cos.base.coslib.db.bucket.CommonPrefix;
import com.qcloud.cos.base.coslib.db.bucket.VersionListing;
import com.qcloud.cos.base.ui.CosApplication;

public class AsyncTaskRepository {
    /**
     * The single DAO behind every read and write; it is set once by the constructor.
     */
    private TransferDao dao;

    public AsyncTaskRepository(TransferDao dao) {
        this.dao = dao;
    }

    /**
     * This is reached only through updateTaskFieldAsync, so it runs on the disk executor. It
     * passes its three arguments unchanged to deleteByUri.
     */
    private void updateTaskField(String userId, String itemKey, String field) {
        dao.deleteByUri(userId, itemKey, field);
    }

    private void refreshVersionListing(VersionListing listing) {
        dao.refreshChunkGroup(listing);
    }

    private void saveObjectListing(CommonPrefix listing) {
        dao.saveTaskGroup(listing, false);
    }

    private void saveVersionListing(VersionListing listing) {
        dao.saveChunkGroup(listing, false);
    }

    /**
     * The listing's key is rebuilt from user, bucket and full key rather than passed in, so
     * callers need only those three values to remove a cached object listing.
     */
    private void deleteObjectListing(String userId, String bucket, String fullKey) {
        dao.deleteTaskGroup(CommonPrefix.buildKey(userId, bucket, fullKey));
    }

    /**
     * This mirrors deleteObjectListing, but the key comes from VersionListing.buildKey and the row
     * goes through deleteChunkGroup.
     */
    private void deleteVersionListing(String userId, String bucket, String fullKey) {
        dao.deleteChunkGroup(VersionListing.buildKey(userId, bucket, fullKey));
    }

    private void removeLogin(String userId, String bucket, String fullKey) {
        dao.deleteTaskGroup(CommonPrefix.buildKey(userId, bucket, fullKey));
    }

    private void saveLoginKeys(String userId, String bucket, String fullKey) {
        dao.deleteChunkGroup(CommonPrefix.buildKey(userId, bucket, fullKey));
    }

    private void removeByKey(String userId, String fullKey) {
        dao.updateItemDesc(userId, fullKey);
    }

    /**
     * The call returns at once. The lambda holds the listing reference rather than a copy, so any
     * change made to the listing before the executor runs the task is what reaches
     * refreshChunkGroup.
     */
    public void refreshVersionListingAsync(VersionListing listing) {
        CosApplication.getInstance()
                .getExecutors()
                .getDiskExecutor()
                .execute(() -> refreshVersionListing(listing));
    }

    /**
     * The false flag is fixed here, so this path cannot ask saveTaskGroup for the other behaviour.
     */
    public void saveObjectListingAsync(CommonPrefix listing) {
        CosApplication.getInstance()
                .getExecutors()
                .getDiskExecutor()
                .execute(() -> saveObjectListing(listing));
    }

    public void saveVersionListingAsync(VersionListing listing) {
        CosApplication.getInstance()
                .getExecutors()
                .getDiskExecutor()
                .execute(() -> saveVersionListing(listing));
    }

    public void deleteObjectListingAsync(String userId, String region, String bucket, String fullKey) {
        CosApplication.getInstance()
                .getExecutors()
                .getDiskExecutor()
                .execute(() -> deleteObjectListing(userId, bucket, fullKey));
    }

    public void deleteVersionListingAsync(String userId, String region, String bucket, String fullKey) {
        CosApplication.getInstance()
                .getExecutors()
                .getDiskExecutor()
                .execute(() -> deleteVersionListing(userId, bucket, fullKey));
    }

    public void removeLoginAsync(String userId, String region, String bucket, String fullKey) {
        CosApplication.getInstance()
                .getExecutors()
                .getDiskExecutor()
                .execute(() -> removeLogin(userId, fullKey, bucket));
    }

    public void saveLoginByKeyAsync(String userId, String region, String bucket, String fullKey, String deliveryType) {
        CosApplication.getInstance()
                .getExecutors()
                .getDiskExecutor()
                .execute(() -> saveLoginKeys(userId, fullKey, bucket));
    }

    /**
     * A null field selects a key-wide update through updateItemDesc; any other value goes to
     * deleteByUri with that field. Both branches are asynchronous, so this returns before the DAO
     * is touched.
     */
    public void saveOrDelete(String userId, String itemKey, String field) {
        if (field == null) {
            deleteByKey(userId, itemKey);
        } else {
            updateTaskFieldAsync(userId, itemKey, field);
        }
    }

    public void deleteByKey(String userId, String itemKey) {
        CosApplication.getInstance()
                .getExecutors()
                .getDiskExecutor()
                .execute(() -> removeByKey(userId, itemKey));
    }

    public void updateTaskFieldAsync(String userId, String itemKey, String field) {
        CosApplication.getInstance()
                .getExecutors()
                .getDiskExecutor()
                .execute(() -> updateTaskField(userId, itemKey, field));
    }

    /**
     * No executor is involved here. Region is passed to the DAO first and userId second, and the
     * returned LiveData is the DAO's own.
     */
    public LiveData<CommonPrefix> loadObjectListing(String userId, String region, String uri, String itemKey) {
        return dao.observeTaskGroup(region, userId, uri, itemKey);
    }

    public LiveData<VersionListing> loadVersionListing(String userId, String region, String uri, String itemKey) {
        return dao.observeChunkGroup(region, userId, uri, itemKey);
    }

    public LiveData<VersionListing> loadUploadTasks(String userId, String region, String uri, String itemKey) {
        return dao.observeChunkGroup(userId, region, uri, itemKey);
    }
}
