/*
 * Holds the row state shared by the list adapters: icon, view type, and the selection, click and
 * expansion flags. By default a placeholder row is also reported as disabled, and subclasses
 * override isPlaceholder and the diff methods.
 */
package com.qcloud.cos.browse.resource.list;

import com.qcloud.cos.base.ui.ui.list.DiffableItem;

public abstract class BaseListItem<V> implements DiffableItem<V> {

    public static final int TYPE_FILE = 0, TYPE_FOLDER = 1, TYPE_PATH = 2, LEVEL_ROOT = 0, LEVEL_CHILD = 1;

    public int iconRes;
    public int viewType;
    public boolean selected;
    public boolean clickable;
    public boolean expanded;

    public boolean isPlaceholder() {
        return false;
    }

    public boolean isChecked() {
        return selected;
    }

    public boolean isDisabled() {
        return isPlaceholder();
    }

    @Deprecated
    public boolean canSelect() {
        // Only a folder row that is expanded and is not a placeholder is selectable.
        return !isPlaceholder() && expanded && viewType == TYPE_FOLDER;
    }
}
