/*
 * Holds a recent entry's label, detail and creation time, and compares entries for list diffing by
 * label and detail only, so identity and contents coincide, the timestamp is ignored and no
 * partial-update payload is offered.
 */
package com.qcloud.cos.base.ui.recent;

import com.qcloud.cos.base.ui.ui.list.DiffableItem;

public class RecentItem implements DiffableItem<RecentItem> {
    public String label;
    public String detail;
    public long timestamp;

    public RecentItem(String label, String detail) {
        this.label = label;
        this.detail = detail;
        timestamp = System.currentTimeMillis();
    }

    @Override
    public boolean areItemsTheSame(RecentItem item) {
        return areContentsTheSame(item);
    }

    @Override
    public boolean areContentsTheSame(RecentItem item) {
        if (item == null) {
            return false;
        }
        return label.equals(item.label) && detail.equals(item.detail);
    }

    @Override
    public Object payload(RecentItem item) {
        return null;
    }
}
