/*
 * Holds listing filter and sort settings: a list of storage classes, a sort field and a sort
 * order. The storage-class list is created lazily, so it stays null until the first add or remove,
 * and adding skips classes already present. clone copies that list into a new ArrayList, so
 * changes to one instance's classes do not reach the other, while the enum fields are shared.
 * equals combines two checks: sort settings compared by reference, and storage classes compared in
 * order, with a null list treated like an empty one.
 */
package com.qcloud.cos.browse.resource.filter;

import com.tencent.cos.xml.common.COSStorageClass;

import java.util.ArrayList;
import java.util.List;

public class FilterOptions implements Cloneable {

    public enum SortField {
        /**
         * 按修改时间排序。
         */
        MODIFY_TIME,
        /**
         * 按文件名排序。
         */
        FILE_NAME,
        /**
         * 按文件大小排序。
         */
        FILE_SIZE,
        /**
         * 按文件类型排序。
         */
        FILE_TYPE,
    }

    public enum SortOrder {
        /**
         * 无该排序设置。
         */
        NONE,
        /**
         * 正序排列。
         */
        ASC,
        /**
         * 倒序排列。
         */
        DESC,
    }

    /**
     * 以储存的对象（文件）类型过滤。
     */
    private List<COSStorageClass> storageClasses;
    /**
     * 结果的排序字段。
     */
    private SortField sortField = null;
    /**
     * 结果的排序顺序。
     */
    private SortOrder sortOrder;

    /**
     * Creates the list on first use and ignores a class already present, so adding the same class
     * twice leaves one entry.
     */
    public void addStorageClass(COSStorageClass storageClass) {
        if (storageClasses == null) {
            storageClasses = new ArrayList<>();
        }
        if (!storageClasses.contains(storageClass)) {
            storageClasses.add(storageClass);
        }
    }

    @Override
    public FilterOptions clone() {
        FilterOptions clone = null;
        try {
            clone = (FilterOptions) super.clone();
            // A fresh list is needed because super.clone copies only the reference; without it,
            // adding to the clone would change this instance too.
            if (storageClasses != null) {
                clone.storageClasses = new ArrayList<>();
                clone.storageClasses.addAll(storageClasses);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // The default instance is only a fallback for a failed super.clone, so callers never
        // receive null.
        return clone == null ? new FilterOptions() : clone;
    }

    /**
     * Order-sensitive comparison by element reference: a null list counts as size 0, so null and
     * empty match, while [A, B] and [B, A] differ at index 0.
     */
    public boolean sameStorageClasses(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof FilterOptions) {
            FilterOptions other = (FilterOptions) obj;
            int length = storageClasses == null ? 0 : storageClasses.size();
            int other_length = other.storageClasses == null ? 0 : other.storageClasses.size();
            if (length != other_length) {
                return false;
            }
            int i = 0;
            int l = length;
            // l counts down from the shared length while i walks forward; with length 0 the body
            // never runs and the result is true.
            while (l-- != 0) {
                if (storageClasses.get(i) != other.storageClasses.get(i)) {
                    return false;
                }
                i++;
            }
            return true;
        }
        return false;
    }

    public boolean sameSortSettings(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof FilterOptions) {
            FilterOptions other = (FilterOptions) obj;
            // Two instances with nothing set (both fields null) count as equal.
            return sortField == other.sortField && sortOrder == other.sortOrder;
        }
        return false;
    }

    /**
     * Returns the internal list itself, or null if no class was ever added or removed.
     */
    public List<COSStorageClass> getStorageClasses() {
        return storageClasses;
    }

    /**
     * Both checks return false for null or a non-FilterOptions argument.
     */
    @Override
    public boolean equals(Object obj) {
        return sameSortSettings(obj) && sameStorageClasses(obj);
    }

    public SortField getSortField() {
        return sortField;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    /**
     * Creates an empty list when none exists, so after any remove getStorageClasses returns a
     * non-null list.
     */
    public void removeStorageClass(COSStorageClass storageClass) {
        if (storageClasses == null) {
            storageClasses = new ArrayList<>();
        }
        storageClasses.remove(storageClass);
    }

    public void setSortField(SortField sortField) {
        this.sortField = sortField;
    }

    public void setSortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }
}
