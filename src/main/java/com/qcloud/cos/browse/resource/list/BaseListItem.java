package com.qcloud.cos.browse.resource.list;

import com.qcloud.cos.base.ui.ui.list.DiffableItem;
import com.qcloud.cos.browse.R2;

public abstract class BaseListItem<V> implements DiffableItem<V> {

    public int iconRes;
    public int viewType;
    public boolean selected;
    public boolean clickable;
    public boolean expanded;

    /**
     * By default no item is a placeholder; subclasses override this.
     */
    public boolean isPlaceholder() {
        return false;
    }

    @Deprecated
    public boolean canSelect() {
        // Only expanded folder rows that are not placeholders can be selected.
        return !isPlaceholder() && expanded && viewType == R2.TYPE_FOLDER;
    }
}
