package com.qcloud.cos.base.coslib.db.dao;

import com.qcloud.cos.base.coslib.db.entity.CloudItem;
import com.qcloud.cos.base.coslib.db.entity.ObjectListing;

import java.util.List;

public abstract class SearchObjectDao {

    abstract void insertObjects(List<CloudItem> cloudItems);

    public abstract void insertSearch(ObjectListing search);

    public abstract CloudItem getObject(String key);

    public abstract ObjectListing getSearch(String id);

    /**
     * Stores the items, then writes a search row under key. A key with no stored search gets
     * marker "" and trunked true.
     */
    public void replaceObjects(String key, List<CloudItem> newObjects) {
        // Keep the paging state of an existing search, if there is one
        ObjectListing search = new ObjectListing(key, "", true);
        ObjectListing objectsSearch = getSearch(key);
        if (objectsSearch != null) {
            search.marker = objectsSearch.marker;
            search.trunked = objectsSearch.trunked;
        }
        insertObjects(newObjects);
        insertSearch(search);
    }

    public void updateObjects(String key, List<CloudItem> newObjects) {
        // The search row is read before the items are deleted, and that same row, if there is
        // one, is written back afterwards.
        ObjectListing search = getSearch(key);
        deleteObjects(newObjects);
        if (search != null) insertSearch(search);
    }

    abstract void deleteObjects(List<CloudItem> items);
}
