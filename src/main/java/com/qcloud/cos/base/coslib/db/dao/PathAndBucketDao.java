/*
 * Declares storage operations for cached path and bucket rows per user, plus two replace methods.
 * Each replace method combines an optional per-user delete with a batch insert. The subclass
 * supplies the SQL and wraps each combination in one transaction.
 */
package com.qcloud.cos.base.coslib.db.dao;

import androidx.lifecycle.LiveData;

import com.qcloud.cos.base.coslib.db.bucket.CosResource;
import com.qcloud.cos.base.coslib.db.bucket.PathResource;

import java.util.List;

/**
 * 存放本地缓存的path和bucket信息，以及基于这些path和bucket信息的查询。
 */
public abstract class PathAndBucketDao {

    /**
     * 按需先删除该用户的全部path，再写入新的path。
     */
    public void replacePaths(List<PathResource> pathEntityList, String uin, boolean pocMode) {
        // When pocMode is false nothing is deleted first, so rows for uin that are absent from the
        // new list stay stored.
        if (pocMode) {
            // The delete must come before the insert, or it would also remove the paths just
            // written for uin.
            deletePathsByUserId(uin);
        }
        insertPaths(pathEntityList);
    }

    /**
     * 按需先删除该用户的全部bucket，再写入新的bucket。
     */
    public void replaceBuckets(List<CosResource> bucketEntityList, String uin, boolean pocMode) {
        if (pocMode) {
            // The same order applies as for paths: deleting after the insert would wipe the new
            // buckets for uin.
            deleteBucketsByUserId(uin);
        }
        insertBuckets(bucketEntityList);
    }

    public abstract LiveData<List<CosResource>> observeBuckets(String uin);

    public abstract List<PathResource> getOldClientPaths(String uin);

    public abstract LiveData<List<PathResource>> observePaths(String uin);

    public abstract void insertPath(PathResource pathResource);

    public abstract void insertPaths(List<PathResource> pathResourceList);

    public abstract void deletePath(PathResource pathResource);

    public abstract void deletePathsByPrefixes(String region, String bucket, List<String> prefixes);

    public abstract void insertBucket(CosResource cosResource);

    public abstract void insertBuckets(List<CosResource> bucketList);

    public abstract void deleteBucketsByUserId(String uin);

    public abstract void deletePathsByUserId(String uin);
}
