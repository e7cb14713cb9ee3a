/*
 * Adapts a list of diffable items for a RecyclerView, with an optional header view at position 0
 * and an optional footer view at the last position. Positions map to data indices by subtracting
 * one when a header exists. setItems replaces the list and reports changes through DiffUtil, which
 * compares items with their own DiffableItem methods and treats the header and footer as
 * unchanged. An optional empty view takes the header slot while the list is empty, and the
 * previous header comes back once items arrive. Subclasses supply item layouts, holders and
 * binding, while click, long-click and pressed-highlight handlers are attached on every bind.
 */
package com.qcloud.cos.base.ui.ui.list;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.qcloud.cos.base.ui.R;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.log.LogHelper;

import java.util.LinkedList;
import java.util.List;

public abstract class HeaderFooterAdapter<T extends DiffableItem<T>> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private FooterClickListener footerListener;
    private View footer;
    /**
     * When true, data rows get a touch listener that paints the pressed color; it only affects
     * rows bound after it is set.
     */
    private boolean highlightEnabled = false;
    /**
     * Current data list, null until the first non-null setItems; it is held by reference, not
     * copied.
     */
    protected List<? extends T> items;
    private HeaderClickListener headerListener;
    protected ItemClickListener itemClickListener;
    private View emptyView;
    protected ItemLongClickListener<T>
        itemLongClickListener;
    private View header;
    /**
     * The header that the empty view stands in for while the list is empty; it comes back with
     * the first items.
     */
    private View savedHeader;

    /**
     * Row view that was long-pressed last; while it is set, lifting the finger does not clear any
     * row's highlight.
     */
    private View pressedView = null;

    /**
     * Data rows lie between the header and the footer; with a header, three items and a footer the
     * total is 5 and the data positions are 1 to 3.
     */
    private boolean isDataPosition(List<? extends T> list, int i) {
        return i >= getHeaderCount() && i < getDataCount(list);
    }

    private boolean isFooterPosition(List<? extends T> list, int i) {
        int totalCount = getTotalCount(list);
        return footer != null && i == totalCount - 1;
    }

    private boolean isHeaderPosition(int i) {
        return header != null && i == 0;
    }

    private void dispatchHeaderClick(View v) {
        if (headerListener != null) {
            headerListener.onClick(v);
        }
    }

    private void dispatchFooterClick(View v) {
        if (footerListener != null) {
            footerListener.onClick(v);
        }
    }

    private void dispatchItemClick(View view, T t, int position, View view2) {
        onItemClick(view, t, position);
    }

    private boolean dispatchItemLongClick(View view, T t, int position, View view2) {
        return handleItemLongClick(view, t, position);
    }

    /**
     * Returns null for the header, the footer and any position at or past the end; otherwise
     * returns the list element one below the position when a header is shown.
     */
    private T getItemForPosition(List<? extends T> list, int i) {
        int totalCount = getTotalCount(list);
        if (i >= totalCount) {
            return null;
        }
        int headerCount = header != null ? 1 : 0;
        if (i == 0 && headerCount != 0) {
            return null;
        }
        if (i < headerCount) {
            return null;
        }
        if (i == totalCount - 1 && footer != null) {
            return null;
        }
        return list.get(i - headerCount);
    }

    /**
     * Counts the header plus the data rows, that is every position except the footer;
     * isDataPosition uses it as its exclusive upper bound.
     */
    private int getDataCount(List<? extends T> list) {
        int count = getTotalCount(list);
        return footer != null ? count - 1 : count;
    }

    private int getHeaderCount() {
        return header != null ? 1 : 0;
    }

    private void bindClickListeners(View view, final int i) {
        // The item and position are captured when the view is bound. Header and footer handlers
        // are attached only if their listener is set at bind time.
        if (isHeaderPosition(i) && headerListener != null) {
            view.setOnClickListener(this::dispatchHeaderClick);
        }

        if (isFooterPosition(items, i) && footerListener != null) {
            view.setOnClickListener(this::dispatchFooterClick);
        }

        if (isDataPosition(items, i)) {
            // itemClickListener only decides whether a handler is attached; the click itself is
            // routed to the overridable onItemClick hook.
            if (itemClickListener != null) {
                T item = getItemForPosition(items, i);
                view.setOnClickListener(
                        v -> dispatchItemClick(view, item, i, v));
            }
        }

        if (isDataPosition(items, i) && itemLongClickListener != null) {
            T item = getItemForPosition(items, i);
            view.setOnLongClickListener(v -> dispatchItemLongClick(view, item, i, v));
        }
    }

    /**
     * Returning false from onTouch leaves the event to the click and long-click handlers, so
     * highlighting never swallows a tap.
     */
    private void bindTouchHighlight(final View target, final int i) {
        if (highlightEnabled && isDataPosition(items, i)) {
            target.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        target.setBackgroundColor(target.getResources().getColor(R.color.item_pressed));
                    }
                    // A long-pressed view keeps its highlight until resetPressedView()
                    if (pressedView == null) {
                        if ((motionEvent.getAction() == MotionEvent.ACTION_UP)
                            || (motionEvent.getAction() == MotionEvent.ACTION_CANCEL)) {
                            target.setBackgroundColor(target.getResources().getColor(R.color.item_normal));
                        }
                    }
                    return false;
                }
            });
        }
    }

    private ViewGroup.LayoutParams fillParentWidth(ViewGroup viewGroup) {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * A null list counts as empty, so a header and a footer alone give a count of 2.
     */
    private int getTotalCount(List<? extends T> list) {
        int footerCount = 0;
        int headerCount = header != null ? 1 : 0;
        if (footer != null) {
            footerCount = 1;
        }
        int extraCount = headerCount + footerCount;
        return list != null ? extraCount + list.size() : extraCount;
    }

    // 0: header, 1: item, 2: footer, -1: out of range
    private int getViewTypeOf(List<? extends T> list, int i) {
        int totalCount = getTotalCount(list);
        if (i >= totalCount) {
            return -1;
        }
        if (header != null && i == 0) {
            return 0;
        }
        // With a header, a footer and no items the total is 2, so position 1 is the footer;
        // without a footer every position left over is an item.
        return (i == totalCount - 1 && footer != null) ? 2 : 1;
    }

    /**
     * A list never set and an empty list both count as empty.
     */
    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }

    protected boolean handleItemLongClick(View view, final T t, final int position) {
        // The view is recorded before the listener runs, so its pressed color survives the finger
        // lift until resetPressedView; without a listener the long press is reported as unhandled.
        pressedView = view;
        return itemLongClickListener != null && itemLongClickListener.onLongClick(t, view);
    }

    /**
     * Restores the normal background on the last long-pressed row and lets finger lifts clear
     * highlights again.
     */
    public void resetPressedView() {
        View view = pressedView;
        if (view != null) {
            view.setBackgroundColor(CosApplication.getInstance().getResources().getColor(
                R.color.item_normal));
        }
        pressedView = null;
    }

    public void removeFooter() {
        setFooter(null);
    }

    public void removeHeader() {
        setHeader(null);
    }

    protected T getItemAt(int i) {
        return getItemForPosition(items, i);
    }

    public void setFooter(View view) {
        // Position of the current last row, taken before the footer changes. Example: a header, 3
        // items and no footer give 4 rows, so a new footer is inserted at 4; removing an existing
        // footer from 5 rows removes position 4. Replacing a footer reports a change even when it
        // is the same view, and passing null with no footer does nothing.
        int itemCount = getItemCount() - 1;
        if (footer == null && view != null) {
            footer = view;
            notifyItemInserted(itemCount + 1);
        } else if (footer != null && view == null) {
            footer = null;
            notifyItemRemoved(itemCount);
        } else if (footer != null && view != null) {
            footer = view;
            notifyItemChanged(itemCount);
        }
    }

    public void setEmptyView(View view) {
        // Remembers the real header unless the empty view is already standing in for it, then
        // shows the new empty view at once if there are no items yet.
        if (header != emptyView) {
            savedHeader = header;
        }
        emptyView = view;
        if (view != null && isEmpty()) {
            setHeader(view);
        }
    }

    /**
     * Notifies only when the header actually changes: an insert at 0, a removal at 0, or a change
     * at 0 for a different view.
     */
    public void setHeader(View view) {
        if (header == null && view != null) {
            header = view;
            notifyItemInserted(0);
        } else if (header != null && view == null) {
            header = null;
            notifyItemRemoved(0);
        } else if (header != null && view != null && header != view) {
            header = view;
            notifyItemChanged(0);
        }
    }

    public void setItems(final List<? extends T> list) {
        // onDataSet sees every call, including a null list, which is then logged and ignored
        // without touching the current items.
        onDataSet(list);
        if (list == null) {
            LogHelper.error(this, "items can not be null !!!");
            return;
        }
        // The header swap is notified before the diff, and the diff then counts the current header
        // on both sides, so the old size matches what the RecyclerView already holds.
        if (emptyView != null && list.isEmpty()) {
            if (header != emptyView) {
                savedHeader = header;
            }
            setHeader(emptyView);
        } else if (emptyView != null && header == emptyView) {
            // savedHeader may be null, in which case the empty view is simply removed.
            setHeader(savedHeader);
        }
        // Passing the same list object gives DiffUtil identical old and new lists, so in-place
        // edits are reported as no change.
        if (list == items) {
            LogHelper.error(this,
                "warning:  new items is same as old items, it will disable diff !!!");
        }
        // On the first load rows are inserted right after the header, for example from position 1
        // when a header is shown.
        if (items == null) {
            items = list;
            notifyItemRangeInserted(getHeaderCount(), list.size());
            return;
        }
        final List<? extends T> oldItems = items;

        items = list;

        // Move detection is off, so a reordered item is reported as a removal plus an insertion.
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getNewListSize() {
                return getTotalCount(list);
            }

            @Override
            public int getOldListSize() {
                return getTotalCount(oldItems);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                int oldViewType = getViewTypeOf(oldItems, oldItemPosition);
                int newViewType = getViewTypeOf(list, newItemPosition);
                if (oldViewType < 0 || newViewType < 0) {
                    return false;
                }
                // Header and footer rows always count as the same item with the same contents;
                // their views are replaced through setHeader and setFooter instead.
                if (isHeaderPosition(oldItemPosition) && isHeaderPosition(newItemPosition)) {
                    return true;
                }
                if (isFooterPosition(oldItems, oldItemPosition) && isFooterPosition(list,
                    newItemPosition)) {
                    return true;
                }
                if (oldViewType == newViewType) {
                    T oldItem = getItemForPosition(oldItems, oldItemPosition);
                    T newItem = getItemForPosition(
                        list, newItemPosition);
                    if (oldItem == null || newItem == null) {
                        return false;
                    }
                    return oldItem.areContentsTheSame(newItem);
                }
                return false;
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                int oldViewType = getViewTypeOf(oldItems, oldItemPosition);
                int newViewType = getViewTypeOf(list, newItemPosition);
                if (oldViewType < 0 || newViewType < 0) {
                    return false;
                }
                if (isHeaderPosition(oldItemPosition) && isHeaderPosition(newItemPosition)) {
                    return true;
                }
                if (isFooterPosition(oldItems, oldItemPosition) && isFooterPosition(list,
                    newItemPosition)) {
                    return true;
                }
                if (oldViewType == newViewType) {
                    T oldItem = getItemForPosition(oldItems, oldItemPosition);
                    T newItem = getItemForPosition(list, newItemPosition);
                    if (oldItem == null || newItem == null) {
                        return false;
                    }
                    return oldItem.areItemsTheSame(newItem);
                }
                return false;
            }

            @Override
            public Object getChangePayload(int oldItemPosition, int newItemPosition) {
                getViewTypeOf(oldItems, oldItemPosition);
                getViewTypeOf(list, newItemPosition);
                // A non-null payload from the new item leads to a partial bind through
                // bindPayload; null, as for header and footer rows, means a full rebind.
                T oldItem = getItemForPosition(oldItems, oldItemPosition);
                T newItem = getItemForPosition(list, newItemPosition);
                if (oldItem == null || newItem == null) {
                    return null;
                }

                return newItem.payload(oldItem);
            }
        }, false).dispatchUpdatesTo(this);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(
        ItemLongClickListener<T> itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    @Override
    public int getItemCount() {
        return getTotalCount(items);
    }

    @Override
    public int getItemViewType(int i) {
        return getViewTypeOf(items, i);
    }

    protected void onItemClick(View view, T t, int i) {
    }

    protected void onDataSet(List<? extends T> list) {
    }

    public void clear() {
        // Items are emptied first, which may put the empty view in the header slot; removeHeader
        // then takes it out again, so the list ends with no header or footer.
        setItems(new LinkedList<>());
        removeHeader();
        removeFooter();
    }

    public void configureRecycledViewPool(RecyclerView recyclerView) {
        RecyclerView.RecycledViewPool recycledViewPool = recyclerView.getRecycledViewPool();
        // Header (type 0) and footer (type 2) holders get a pool size of zero, so detached ones
        // are discarded instead of pooled; each wraps the single stored header or footer View.
        recycledViewPool.setMaxRecycledViews(0, 0);
        recycledViewPool.setMaxRecycledViews(2, 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Click and highlight handlers are rebound for every row type, while the header and footer
        // need no data binding.
        bindClickListeners(holder.itemView, position);
        bindTouchHighlight(holder.itemView, position);
        if (viewType == 0) {
            return;
        }
        if (viewType == 2) {
            return;
        }
        T t = getItemForPosition(items, position);
        // prepareItem runs before bindItem for every item row.
        prepareItem(holder, t);
        bindItem(holder, t, viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
        ViewGroup parent, int i) {
        if (i == 0) {
            // Header and footer holders wrap the stored view itself, given full parent width and
            // wrapped height.
            header.setLayoutParams(fillParentWidth(parent));
            return new HeaderFooterViewHolder(header);
        } else if (i == 2) {
            footer.setLayoutParams(fillParentWidth(parent));
            return new HeaderFooterViewHolder(footer);
        }
        int itemLayout = getItemLayout(i);
        // Item rows are inflated without attaching, because RecyclerView adds them itself.
        return createItemViewHolder(
            LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false), i);
    }

    protected abstract void bindItem(
        RecyclerView.ViewHolder viewHolder, T t, int i);

    protected abstract void bindPayload(
        RecyclerView.ViewHolder viewHolder, T t, List<Object> list, int i);

    protected abstract RecyclerView.ViewHolder createItemViewHolder(View view, int i);

    protected abstract int getItemLayout(int i);

    protected T prepareItem(
        RecyclerView.ViewHolder viewHolder, T t) {
        return t;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public int getDataSize() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public View getHeaderView() {
        return header;
    }

    public List<? extends T> getItems() {
        return items;
    }

    public boolean hasHeader() {
        return header != null;
    }

    /**
     * Maps a list element, found with equals, to its adapter position: with a header, index 2
     * becomes position 3. Returns -1 when the list is null or does not contain the element.
     */
    public int indexOfItem(T t) {
        if (items == null) {
            return -1;
        }
        int indexOf = items.indexOf(t);
        if (indexOf < 0) {
            return indexOf;
        }
        return hasHeader() ? indexOf + 1 : indexOf;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List<Object> list) {
        bindClickListeners(viewHolder.itemView, position);
        bindTouchHighlight(viewHolder.itemView, position);
        // Payloads go to bindPayload only for item rows; otherwise the base class falls back to
        // the two-argument onBindViewHolder for a full bind.
        if (!list.isEmpty()) {
            int itemViewType = getItemViewType(position);
            if (itemViewType != 0 && itemViewType != 2) {
                bindPayload(viewHolder, getItemForPosition(items, position), list, itemViewType);
                return;
            }
        }
        super.onBindViewHolder(viewHolder, position, list);
    }

    public interface FooterClickListener {
        void onClick(View view);
    }

    public interface HeaderClickListener {
        void onClick(View view);
    }

    public interface ItemLongClickListener<T> {
        boolean onLongClick(T item, View view);
    }

    public interface ItemClickListener {
        void onItemClick(Object item, View view);
    }

    /**
     * Plain holder for the header and footer views, which need no binding.
     */
    static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
        public HeaderFooterViewHolder(View view) {
            super(view);
        }
    }
}
