/*
 * Gives the current user's buckets and paths through PathAndBucketDao. Most methods read the user
 * id from ComponentHolder's account at the moment they are called. observeItems joins the bucket
 * and path streams into one live list. The save methods replace or insert rows. clearCacheAsync is
 * the only method that uses the disk executor; every other call, getTasks included, runs the DAO
 * on the caller's thread.
 */
package com.qcloud.cos.base.coslib.db.dao.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.qcloud.cos.base.coslib.db.dao.PathAndBucketDao;
import com.qcloud.cos.base.coslib.db.bucket.CosResource;
import com.qcloud.cos.base.coslib.db.bucket.PathResource;
import com.qcloud.cos.base.ui.CosApplication;

import app.bucket.ComponentHolder;

import java.util.LinkedList;
import java.util.List;

public class TaskRepository {
    private PathAndBucketDao dao;

    public TaskRepository(PathAndBucketDao dao) {
        this.dao = dao;
    }

    /**
     * Runs on the disk executor, and the user id is read when the task runs, not when it is
     * queued.
     */
    private void clearCache() {
        String userId = ComponentHolder.getInstance().getAccount().getUserId();
        dao.deleteBucketsByUserId(userId);
    }

    /**
     * Buckets and paths of the current user, merged into one list.
     */
    public LiveData<List<CosResource>> observeItems() {
        // The user id is captured once. If the account changes later, an existing observer keeps
        // watching the old user until observeItems is called again.
        String userId = ComponentHolder.getInstance().getAccount().getUserId();
        // Each new bucket list re-subscribes to observePaths. Each path emission then yields a
        // fresh list with the buckets first and the paths after, so 2 buckets and 3 paths give 5
        // entries.
        return Transformations.switchMap(dao.observeBuckets(userId),
                bucketResources -> Transformations.map(dao.observePaths(userId), pathResources -> {
                    // A new raw list is built for every emission, so lists delivered earlier are
                    // never changed, and both resource kinds fit in one List<CosResource>.
                    List resources = new LinkedList<>();
                    resources.addAll(bucketResources);
                    resources.addAll(pathResources);
                    return resources;
                }));
    }

    public void saveItems(List<PathResource> items, boolean newTree) {
        String userId = ComponentHolder.getInstance().getAccount().getUserId();
        dao.replacePaths(items, userId, newTree);
    }

    public void saveCloudItems(List<CosResource> items, boolean newTree) {
        String userId = ComponentHolder.getInstance().getAccount().getUserId();
        dao.replaceBuckets(items, userId, newTree);
    }

    public void saveCloudItem(CosResource item) {
        dao.insertBucket(item);
    }

    public void saveTask(PathResource resource) {
        dao.insertPath(resource);
    }


    public void clearCacheAsync() {
        CosApplication.getInstance()
                .getExecutors()
                .getDiskExecutor()
                .execute(this::clearCache);
    }

    public List<PathResource> getTasks() {
        String userId = ComponentHolder.getInstance().getAccount().getUserId();
        return dao.getOldClientPaths(userId);
    }

    public void deleteTask(PathResource resource) {
        dao.deletePath(resource);
    }

    /**
     * Unlike the other methods, this one takes the user id from the caller instead of the current
     * account.
     */
    public void deleteByKeys(String userId, String prefix, List<String> uncheckedKeys) {
        dao.deletePathsByPrefixes(userId, prefix, uncheckedKeys);
    }
}
