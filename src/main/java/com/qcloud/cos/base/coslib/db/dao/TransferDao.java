/*
 * Persists and observes two kinds of grouped data, each as a group row plus child rows.
 * CommonPrefix task groups own CosObject items, and VersionListing chunk groups own ListEntry
 * chunks. Each observe method switch-maps the group row's LiveData onto its children's LiveData
 * and attaches the child list to the group object. Each save method optionally clears the
 * children, inserts the children, then writes the group row. Each delete method removes the
 * children before the group row. Concrete queries come from the abstract methods at the end.
 */
package com.qcloud.cos.base.coslib.db.dao;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.coslib.db.bucket.CommonPrefix;
import com.qcloud.cos.base.coslib.db.bucket.CosObject;
import com.qcloud.cos.base.coslib.db.bucket.ListEntry;
import com.qcloud.cos.base.coslib.db.bucket.VersionListing;

import java.util.List;

public abstract class TransferDao {


    /**
     * 监听一个批量对象操作任务，此方法是在DAO层合并了任务本身和 任务对应的 item 集
     * @param region 任务对应的地域信息
     * @param bucket 任务对应的bucket
     * @param key 任务对应的key
     * @param versionId 任务对应的versionId
     */
    public LiveData<CommonPrefix> observeTaskGroup(String region, String bucket, String key, String versionId) {
        // The id is built only from bucket, key and versionId; region is not part of it. The same
        // id selects both the group row and its items.
        String id = CommonPrefix.buildKey(bucket, key, versionId);
        // With switchMap, each new group-row emission drops the previous item subscription and
        // starts a fresh one built around that row.
        return Transformations.switchMap(observeTaskGroupById(id), new Function<CommonPrefix, LiveData<CommonPrefix>>() {
            @Override
            public LiveData<CommonPrefix> apply(final CommonPrefix input) {
                final CommonPrefix configCache;
                if(input == null) {
                    // When no group row exists yet, a placeholder built from the arguments is
                    // used, so observers still receive an object carrying the current items.
                    configCache = new CommonPrefix(id, region, bucket, key, versionId, "", true);
                } else {
                    configCache = input;
                }
                return Transformations.map(observeItemsByTask(id),
                        new Function<List<CosObject>, CommonPrefix>() {
                          @Override
                          public CommonPrefix apply(List<CosObject> input) {
                              // The same group object is mutated and re-emitted on every item
                              // change, so observers receive one shared instance.
                              configCache.items = input;
                              return configCache;
                          }
                        });
            }
        });
    }


    /**
     * 刷新当前的对象分页列表
     */
    public void refreshChunkGroup(VersionListing commonPrefix) {
        // A null listing or null entries does nothing. An empty entries list skips the field
        // update but still calls insertChunks.
        if(commonPrefix != null && commonPrefix.entries != null) {
            if(!commonPrefix.entries.isEmpty()) {
                // Only the first entry's key is passed to updateChunkFields.
                updateChunkFields(commonPrefix.url, commonPrefix.bucket, commonPrefix.entries.get(0).key);
            }
            insertChunks(commonPrefix.entries);
        }
    }

    public void updateItemField(String bucket, String key, String path) {
        CosObject entry = findItem(bucket, key);
        // Nothing happens when no item matches. Otherwise the new path is set on the loaded
        // entity, updateItemDesc runs, and then the modified entity is written with updateItem.
        if(entry != null) {
            entry.path = path;
            updateItemDesc(bucket, key);
            updateItem(entry);
        }
    }

    /**
     * 对列表监听将 item列表于 其他字段组装一个实体并返回
     */
    public LiveData<VersionListing> observeChunkGroup(String region, String bucket, String key, String versionId) {
        // The chunk-group id is derived the same way as the task-group id, and region is again
        // excluded from it.
        String ids = VersionListing.buildKey(bucket, key, versionId);
        return Transformations.switchMap(observeChunkGroupById(ids), new Function<VersionListing, LiveData<VersionListing>>() {
            @Override
            public LiveData<VersionListing> apply(final VersionListing input) {
                final VersionListing prefix;
                if(input == null) {
                    // A placeholder listing stands in until the group row exists, so observers are
                    // not left without an object.
                    prefix = VersionListing.create(region, bucket, key, versionId, "", "", true);
                } else {
                    prefix = input;
                }
                return Transformations.map(observeChunks(ids),
                        new Function<List<ListEntry>, VersionListing>() {
                          @Override
                          public VersionListing apply(List<ListEntry> input) {
                              // The entries replace the field on the one shared listing object, so
                              // each chunk change re-emits the same instance.
                              prefix.entries = input;
                              return prefix;
                          }
                        });
            }
        });
    }

    /**
     * 保存一个任务列表
     * @param distinct 为 true 时先删除该任务已有的 item
     */
    public void saveTaskGroup(CommonPrefix commonPrefix, boolean distinct){
        if(distinct) {
            // The children are cleared by commonPrefix.url, so that field must match the id the
            // items are stored under.
            deleteItemsByTaskId(commonPrefix.url);
        }
        insertItems(commonPrefix.items);
        // The group row is written after its items.
        insertTaskGroupRow(commonPrefix);
    }

    /**
     * 保存一组列表，包括其 chunk列表和外层数据
     * @param distinct 为 true 时先删除已有的 chunk列表
     */
    public void saveChunkGroup(VersionListing commonPrefix, boolean distinct){
        if(distinct) {
            // The chunks are cleared by the listing's url before the new entries are inserted.
            deleteChunks(commonPrefix.url);
        }
        insertChunks(commonPrefix.entries);
        insertChunkGroupRow(commonPrefix);
    }

    /**
     * 删除一个任务列表和其任务的列表实体
     */
    public void deleteTaskGroup(String taskId){
        // The items are deleted before the group row, so a failure partway through leaves the row
        // in place rather than orphaned items.
        deleteItemsByTaskId(taskId);
        deleteTaskGroupRow(taskId);
    }

    public void deleteByUris(List<COSUri> uris) {
        // Each uri produces a separate deleteByUri call with its bucket, key and versionId; an
        // empty list deletes nothing.
        for(COSUri uri : uris) {
            deleteByUri(uri.bucket, uri.key, uri.versionId);
        }
    }


    /**
     * 删除一组列表，包括其 chunk列表和外层数据
     */
    public void deleteChunkGroup(String id){
        deleteChunks(id);
        deleteChunkGroupRow(id);
    }


    abstract LiveData<CommonPrefix> observeTaskGroupById(String id);

    abstract void insertTaskGroupRow(CommonPrefix commonPrefix);

    abstract void deleteTaskGroupRow(String id);


    abstract LiveData<VersionListing> observeChunkGroupById(String id);


    public abstract void deleteItemsByTaskId(String taskId);

    abstract void insertItems(List<CosObject> commonPrefixList);
    public abstract void updateItem(CosObject object);

    public abstract void updateItemDesc(String bucket, String key);

    public abstract void deleteByUri(String bucket, String key, String versionId);

    public abstract CosObject findItem(String bucket, String key);

    public abstract CosObject findItemByKey(String bucket, String key, String path);

    public abstract LiveData<List<CosObject>> observeItemsByTask(String taskId);
    public abstract LiveData<List<CosObject>> observeAllItems();


    public abstract void updateChunk(ListEntry chunk);
    public abstract void deleteChunks(String id);
    /**
     * This method is reached from both refreshChunkGroup and saveChunkGroup, and may receive an
     * empty list.
     */
    public abstract void insertChunks(List<ListEntry> entries);
    public abstract LiveData<List<ListEntry>> observeChunks(String id);
    public abstract void updateChunkFields(String url, String bucket, String key);

    public abstract void updateChunkState(String bucket, String key, String state);
    public abstract void updateTaskState(String bucket, String key, String state);
    /**
     * The save methods call the two insert…GroupRow hooks only after the children have been
     * inserted.
     */
    abstract void insertChunkGroupRow(VersionListing commonPrefix);
    abstract void deleteChunkGroupRow(String id);

    public abstract void updateStatusByIds(String taskId, List<String> ids);
}
