/*
 * Abstract data-access layer for DownloadItem transfer records, whose concrete queries come from
 * the abstract methods at the end. The public methods wrap those queries. saveRecord looks up an
 * existing row to choose between insert and update. observeRecords and sortedRecords pass lists
 * through one shared in-place sort.
 */
package com.qcloud.cos.base.coslib.db.dao;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.qcloud.cos.base.coslib.db.entity.DownloadItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class RecordDao {

    /**
     * 保存一条传输记录，记录不存在且状态不为 2 时插入，否则更新
     */
    public void saveRecord(DownloadItem item) {
        // An item is inserted only when no matching row exists and its state is not 2; otherwise
        // it goes to updateRecordRow. For example, a new item with state 1 is inserted, while a
        // new item with state 2 is sent to update.
        DownloadItem exist = findRecord(item.fullPath, item.parentPath, item.path, item.extra, item.startTime);
        if(exist == null && item.state != 2) {
            insertRecord(item);
        } else {
            updateRecordRow(item);
        }
    }

    public LiveData<List<DownloadItem>> observeRecords(String url) {
        // Every list emitted by observeRecordsByKey is sorted by ConfigCacheFunction before
        // observers see it.
        return Transformations.map(observeRecordsByKey(url),
                new ConfigCacheFunction());
    }

    /**
     * 根据状态值查询列表
     */
    public List<DownloadItem> findRecords(String url, int state) {
        return queryRecords(url, state);
    }

    public abstract List<DownloadItem> findRecordList(String state);

    private class ConfigCacheFunction implements Function<List<DownloadItem>, List<DownloadItem>> {
        @Override
        public List<DownloadItem> apply(List<DownloadItem> input) {
            return sortRecords(input);
        }
    }

    private List sortRecords(List input) {
        // Collections.sort reorders the given list in place and returns that same instance. Null
        // items sort first, so [x, null] becomes [null, x]; non-null items are ordered by
        // compareWith.
        Collections.sort(input, new Comparator<DownloadItem>() {
            @Override
            public int compare(DownloadItem a, DownloadItem b) {
                if(a == null && b == null) {
                    return 0;
                }
                if(a == null) {
                    return -1;
                }
                if(b == null) {
                    return 1;
                }
                return a.compareWith(b);
            }
        });
        return input;
    }

    public List<DownloadItem> findRecordsByKey(String state) {
        // The argument is passed as the first query parameter, with the state fixed to 2.
        return queryRecords(state, 2);
    }

    public List<DownloadItem> findRecordsByState(String url) {
        return queryRecords(url, 6);
    }

    /**
     * This method exposes the same in-place sort that observeRecords applies.
     */
    public List sortedRecords(List items) {
        return sortRecords(items);
    }

    /**
     * 删除记录
     */
    public abstract int deleteRecord(DownloadItem item);

    public abstract void deleteRecords(String url);

    public abstract void deleteAll();

    abstract LiveData<List<DownloadItem>> observeRecordsByKey(String url);

    abstract DownloadItem findRecord(String fullPath, String parentPath, String path, String url, long startTime);

    abstract long insertRecord(DownloadItem item);

    abstract List<DownloadItem> queryRecords(String url, int state);

    abstract void updateRecordRow(DownloadItem item);

}
