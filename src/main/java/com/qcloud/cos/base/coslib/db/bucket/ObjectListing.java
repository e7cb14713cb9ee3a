/*
 * Holds one listing's items together with the continuation marker and the truncated flag, and lets
 * callers append items or narrow them with a filter.
 */
package com.qcloud.cos.base.coslib.db.bucket;

import java.util.LinkedList;
import java.util.List;

public class ObjectListing {
    public boolean truncated;
    public String marker;
    /**
     * Not initialised here; subclasses such as CommonPrefix create the list, and addItems and
     * filterItems need it non-null.
     */
    public List<CosObject> items;

    public void addItems(List<CosObject> newItems) {
        items.addAll(newItems);
    }

    public void removeEmptyFolders() {
        filterItems(item -> {
            return item.path.endsWith("/") && item.size == 0;
        });
    }

    public void filterItems(ObjectFilter filter) {
        List<CosObject> removeList = new LinkedList<>();
        for (CosObject item : items) {
            if (filter.accept(item)) {
                removeList.add(item);
            }
        }
        // The field is replaced by a new list holding only the items the filter accepts, so anyone
        // holding the old list still sees the old contents.
        items = removeList;
    }


    public interface ObjectFilter {
        boolean accept(CosObject item);
    }

}
