/*
 * Adds a multi-select editing mode to HeaderFooterAdapter. Each change builds a new item list
 * (copies from MultiSelectItem.copy, or a copied LinkedList of the current items), edits it and
 * passes it to setItems, which also re-sorts items into selectable and locked sets. selectedItems
 * records the checked entries, and the public actions end by reporting items and selection to the
 * optional listener. The usual order is startEdit, then setItemSelected, selectAll or deselectAll,
 * then confirmEdit or cancelEdit.
 */
package com.qcloud.cos.base.ui.ui.list;

import com.qcloud.cos.base.ui.log.LogHelper;

import java.util.LinkedList;
import java.util.List;

public abstract class MultiSelectList<T extends DiffableItem<T>> extends HeaderFooterAdapter<T> {

    private boolean editMode = false;
    private MultiSelectListener<T> listener;
    private List<T> selectedItems =  new LinkedList<T>();

    /**
     * Both lists are rebuilt on every setItems call: items whose isSelectable is false go to
     * lockedItems, and the rest go to selectableItems.
     */
    private List<T> lockedItems = new LinkedList<T>();
    private List<T> selectableItems = new LinkedList<T>();

    /**
     * Keeps an item only if it is a MultiSelectItem whose copy() returns a MultiSelectItem that is
     * an instance of the item's class. So from three items where one copy returns another type,
     * two come back.
     */
    private List<T> copyMultiSelectItems() {
        List<T> items = new LinkedList<T>();
        for (T item : this.items) {
            if (item instanceof MultiSelectItem) {
                Object newItem = ((MultiSelectItem) item).copy();
                if (newItem instanceof MultiSelectItem && item.getClass().isInstance(newItem)) {
                    items.add((T) newItem);
                }
            }
        }
        return items;
    }

    /**
     * Does nothing when the mode is unchanged. Otherwise every copy is unchecked and given the new
     * editing flag, so entering or leaving edit mode starts with nothing checked in the list.
     */
    private void setEditMode(boolean enable) {
        if (this.editMode != enable) {
            List<T> items = this.copyMultiSelectItems();
            for (T item : items) {
                if (item instanceof MultiSelectItem && item.getClass().isInstance(item)) {
                    MultiSelectItem multiSelect = (MultiSelectItem) item;
                    multiSelect.setChecked(false);
                    multiSelect.setEditing(enable);
                }
            }
            this.setItems(items);
            this.editMode = enable;
        }
    }

    /**
     * Removes by equals first; if no element is equal, the first one matching areItemsTheSame is
     * removed instead.
     */
    private void removeItem(List<? extends T> items, T itemToRemove) {
        if (items.contains(itemToRemove)) {
            items.remove(itemToRemove);
        } else {
            for (T item : items) {
                if (item.areItemsTheSame(itemToRemove)) {
                    items.remove(item);
                    break;
                }
            }
        }
    }

    private LinkedList<T> copyItems() {
        return new LinkedList<T>(this.items);
    }

    @Override
    public void setItems(List<? extends T> items) {
        super.setItems(items);
        // 更新 lockedItems 数据集
        lockedItems.clear();
        selectableItems.clear();
        for (T item : items) {
            if (item instanceof MultiSelectItem) {
                boolean selectable = ((MultiSelectItem) item).isSelectable();
                // 可选项
                if (selectable) {
                    selectableItems.add(item);
                } else {
                    // 置灰的锁定项
                    lockedItems.add(item);
                }
            } else {
                LogHelper.error(MultiSelectList.class, item.getClass().getSimpleName() + " must implementation MultiSelectItem");
            }
        }
    }

    public void cancelEdit() {
        this.setEditMode(false);
        this.selectedItems.clear();
        if (this.listener != null) {
            this.listener.onEditCancelled(this.items);
        }
    }

    public void confirmEdit() {
        // Unlike cancelEdit, selectedItems is kept here, so onEditConfirmed receives the final
        // selection; startEdit clears it the next time.
        this.setEditMode(false);
        if (this.listener != null) {
            this.listener.onEditConfirmed(this.items, this.selectedItems);
        }
    }

    public void startEdit() {
        this.setEditMode(true);
        this.selectedItems.clear();
        if (this.listener != null) {
            this.listener.onSelectionChanged(this.items, this.selectedItems);
        }
    }

    public boolean isEditMode() {
        return this.editMode;
    }

    /**
     * @return 所有可选项 items 是否全部选中
     */
    public boolean isAllSelected() {
        // Compares counts only: 3 selectable and 3 selected gives true, and so do 0 and 0.
        return this.selectedItems.size() == selectableItems.size();
    }

    public void setItemSelected(T itemToSelected, boolean selected) {
        LinkedList<T> items = this.copyItems();
        // Finds the position by equals, then by areItemsTheSame; for example, an updated copy of
        // the second entry resolves to index 1.
        int index = items.indexOf(itemToSelected);
        if (index < 0) {
            int count = 0;
            for (T item : items) {
                if (item.areItemsTheSame(itemToSelected)) {
                    index = count;
                    break;
                }
                count++;
            }
        }

        // 未在列表中找到该元素，不做操作
        if (index < 0) {
            return;
        }
        T oldItem = null;
        T newItem = null;
        // The replacement is a copy of itemToSelected, not of the listed entry, and is put back at
        // the same index. An argument that is not a MultiSelectItem leaves the list unchanged and
        // records no selection.
        if (itemToSelected instanceof MultiSelectItem && itemToSelected.getClass().isInstance(itemToSelected)) {
            oldItem = items.get(index);
            if (oldItem instanceof MultiSelectItem) {
                // 已经是相同选择状态，不用重新操作
                if (((MultiSelectItem) oldItem).isChecked() == selected) {
                    return;
                }
            }
            items.remove(index);
            Object newObj = ((MultiSelectItem)itemToSelected).copy();
            if (newObj instanceof MultiSelectItem) {
                ((MultiSelectItem) newObj).setChecked(selected);
            }
            items.add(index, (T) newObj);
            newItem = (T) newObj;
        }
        this.setItems(items);

        // Checking adds the new copy; unchecking removes the old listed entry through removeItem.
        if (selected && newItem != null) {
            selectedItems.add(newItem);
        }
        if (!selected && oldItem != null) {
            this.removeItem(selectedItems, oldItem);
        }
        if (this.listener != null) {
            this.listener.onSelectionChanged(this.items, this.selectedItems);
        }
    }

    public void selectAll() {
        List<T> items = this.copyMultiSelectItems();
        for (T item : items) {
            if (item instanceof MultiSelectItem && item.getClass().isInstance(item)) {
                MultiSelectItem multiSelect = (MultiSelectItem) item;
                multiSelect.setChecked(true);
            }
        }
        this.setItems(items);
        // Cleared after setItems, so selectableItems already holds the new checked copies; locked
        // copies are checked in the list but stay out of the selection.
        this.selectedItems.clear();
        // 只添加可选项
        this.selectedItems.addAll(selectableItems);

        if (this.listener != null) {
            this.listener.onSelectionChanged(this.items, this.selectedItems);
        }
    }

    public void deselectAll() {
        List<T> items = this.copyMultiSelectItems();
        for (T item : items) {
            if (item instanceof MultiSelectItem && item.getClass().isInstance(item)) {
                MultiSelectItem multiSelect = (MultiSelectItem) item;
                multiSelect.setChecked(false);
            }
        }
        this.setItems(items);

        this.selectedItems.clear();
        if (this.listener != null) {
            this.listener.onSelectionChanged(this.items, this.selectedItems);
        }
    }

    public void setListener(MultiSelectListener<T> listener) {
        this.listener = listener;
    }

    public interface MultiSelectItem {
        void setChecked(boolean checked);
        boolean isChecked();
        void setEditing(boolean editing);
        boolean isSelectable();

        Object copy();
    }

    /**
     * onSelectionChanged follows startEdit, selectAll, deselectAll and each setItemSelected call
     * that does not return early.
     */
    public interface MultiSelectListener<T> {
        void onSelectionChanged(List<? extends T> items, List<T> selectedItems);
        void onEditConfirmed(List<? extends T> items, List<T> selectedItems);
        void onEditCancelled(List<? extends T> items);
    }
}
