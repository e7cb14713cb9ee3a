/*
 * Holds one page of a folder listing: a "region?folder" prefix, the items, a truncation flag and
 * the marker for the next page. The prefix comes from buildPrefix, the same method CloudItem uses
 * for its cacheKey, so items and their listing share one key format.
 */
package com.qcloud.cos.base.coslib.db.entity;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ObjectListing {
    public String prefix;    // region?foldPath
    public List<CloudItem> items;
    public boolean trunked;
    public String marker;

    public ObjectListing(String region, String foldPath, String marker, boolean trunked) {
        this(buildPrefix(region, foldPath), marker, trunked);
    }

    public ObjectListing(String prefix, String marker, boolean trunked) {
        this.prefix = prefix;
        this.trunked = trunked;
        this.marker = marker;
        items = new LinkedList<>();
    }

    /**
     * A null or empty list is ignored, and additions are appended in their given order.
     */
    public void addItems(List<CloudItem> items) {
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
    }

    public static String buildPrefix(String region, String path) {
        // Region "r" and path "dir/" give "r?dir/".
        return String.format(Locale.ENGLISH, "%s?%s", region, path);
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "[prefix = %s, trunked = %b, marker = %s, data size = %d]", prefix, trunked, marker, items.size());
    }
}
