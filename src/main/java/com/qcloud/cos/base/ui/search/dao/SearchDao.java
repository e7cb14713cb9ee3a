/*
 * Recent-search storage contract: add or remove one item, clear every item under a key, and
 * observe a key's newest items.
 */
package com.qcloud.cos.base.ui.search.dao;

import androidx.lifecycle.LiveData;

import com.qcloud.cos.base.ui.recent.RecentItem;

import java.util.List;

public abstract class SearchDao {
    public abstract void insert(RecentItem item);
    public abstract LiveData<List<RecentItem>> queryRecent(String key, int limit);
    public abstract void delete (RecentItem item) ;
    public abstract void deleteByKey (String key);
 }
