/*
 * Lays out two collapsible sections in one RecyclerView. Position 0 is the primary header,
 * followed by the visible primary items, then the other header and its visible items. A section's
 * row count is its item count minus its hidden count plus one header row, and a section with no
 * items takes no rows at all. Collapse and expand change a hidden counter, measure the section
 * before and after, and notify exactly the inserted or removed range. Clicking a header flips that
 * section and updates the arrow on the header's holder.
 */
package com.qcloud.cos.browse.resource.error;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;

import f.d.a.a.l.util.FileIconUtils;

import java.util.List;

public class ErrorDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ErrorItem> otherItems;
    private List<ErrorItem> primaryItems;

    /**
     * These are the number of items hidden at the tail of each list; only the first size minus
     * hidden items are shown.
     */
    private int otherHidden;
    private int primaryHidden;

    public ErrorDetailAdapter(List<ErrorItem> primary, List<ErrorItem> other) {
        this.otherItems = other;
        this.primaryItems = primary;

        // each section shows at most 6 items at first
        this.otherHidden = Math.max(0, other.size() - 6);
        // Both lists must be non-null here because size() is called on them. Example: 10 primary
        // items give primaryHidden 4, which leaves 6 items visible.
        this.primaryHidden = Math.max(0, primary.size() - 6);
    }

    private int primarySectionSize() {
        if (primaryCount() == 0) return 0;
        // The extra row is the header. Example: 10 items with 4 hidden give 7 rows.
        return primaryVisibleCount() + 1;
    }

    /**
     * return the item count of the first section
     */
    private int primaryCount() {
        return primaryItems == null ? 0 : primaryItems.size();
    }

    private int otherSectionSize() {
        if (otherCount() == 0) return 0;
        return otherVisibleCount() + 1;
    }

    private int otherCount() {
        return otherItems == null ? 0 : otherItems.size();
    }

    private void expandPrimary() {
        // The primary section starts at position 0, so new rows begin at the old section size.
        // Example: 10 items with 4 hidden give start 7 and count 11, so 4 rows are inserted at
        // position 7.
        int start = primarySectionSize();
        primaryHidden = 0;
        int count = primarySectionSize();
        if (count > start) {
            notifyItemRangeInserted(start, count - start);
        }
    }

    private void expandOther() {
        int start = otherSectionSize();
        otherHidden = 0;
        int count = otherSectionSize();
        if (count > start) {
            // The other section follows the primary one, so its positions are offset by the
            // current primary section size.
            notifyItemRangeInserted(primarySectionSize() + start, count - start);
        }
    }

    private boolean hasHiddenPrimary() {
        return primaryHidden > 0;
    }

    private boolean hasHiddenOther() {
        return otherHidden > 0;
    }

    private void onOtherToggle(HeaderHolder holder, View view) {
        // A section with nothing hidden is collapsed; otherwise it is fully expanded. The same
        // flag then turns the header arrow.
        boolean hidden = !hasHiddenOther();
        setOtherCollapsed(hidden);
        holder.setCollapsed(hidden);
    }

    private void onPrimaryToggle(HeaderHolder holder, View view) {
        boolean hidden = !hasHiddenPrimary();
        setPrimaryCollapsed(hidden);
        holder.setCollapsed(hidden);
    }

    private ErrorItem itemAt(List<ErrorItem> items, int index) {
        // An index past the end yields a blank item with null title and subtitle instead of
        // throwing.
        if (items.size() > index) return items.get(index);
        return new ErrorItem();
    }

    /**
     * Hide every item of the first section, leaving only its header
     */
    private void collapsePrimary() {
        // After collapsing, hidden equals count, so the section shrinks to its header row alone.
        // Example: 10 items fully shown go from 11 rows to 1, and 10 rows are removed starting at
        // position 1.
        int currentSize = primarySectionSize();
        primaryHidden = primaryCount();
        int newSize = primarySectionSize();
        if (currentSize > newSize) {
            notifyItemRangeRemoved(newSize, currentSize - newSize);
        }
    }

    private void collapseOther() {
        int currentSize = otherSectionSize();
        otherHidden = otherCount();
        int newSize = otherSectionSize();
        if (currentSize > newSize) {
            // The removal starts after the whole primary section and this section's header.
            notifyItemRangeRemoved(primarySectionSize() + newSize, currentSize - newSize);
        }
    }

    private int primaryVisibleCount() {
        if (primaryItems == null || primaryItems.isEmpty()) return 0;
        // An empty or null list reports 0 visible items, whatever the hidden counter holds.
        return primaryItems.size() - primaryHidden;
    }

    private int otherVisibleCount() {
        if (otherItems == null || otherItems.isEmpty()) return 0;
        return otherItems.size() - otherHidden;
    }

    @Override
    public int getItemCount() {
        return otherSectionSize() + primarySectionSize();
    }

    @Override
    public int getItemViewType(int position) {
        // If the primary list is empty, primarySectionSize() is 0. Position 0 is then the other
        // section's header, and both checks agree on it.
        if (position == 0 || position == primarySectionSize()) return 0;
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            // Headers are told apart by position. Testing the other header first makes position 0
            // bind as the other header when the primary section is empty.
            if (position == primarySectionSize()) {
                headerHolder.bind(CosApplication.getInstance().getString(R.string.otherSectionTitle),
                        otherCount(), hasHiddenOther());
                // The listener is set again on every bind so that it captures the holder now
                // showing this header.
                holder.itemView.setOnClickListener(v -> onOtherToggle(headerHolder, v));
            } else {
                headerHolder.bind(CosApplication.getInstance().getString(R.string.primarySectionTitle),
                        primaryCount(), hasHiddenPrimary());
                holder.itemView.setOnClickListener(v -> onPrimaryToggle(headerHolder, v));
            }
        } else if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;

            ErrorItem item;
            if (position < primarySectionSize()) {
                // One is subtracted to skip the primary header row.
                item = itemAt(primaryItems, position - 1);
            } else {
                // Skips the whole primary section plus this section's own header.
                item = itemAt(otherItems, position - primarySectionSize() - 1);
            }

            itemHolder.bind(item);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? R.layout.layout_error_header : R.layout.layout_error_item;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        if (viewType == 0) {
            return new HeaderHolder(view);
        }

        return new ItemHolder(view);
    }

    public void setPrimaryCollapsed(boolean collapse) {
        if (collapse) {
            collapsePrimary();
        } else {
            expandPrimary();
        }
    }

    public void setOtherCollapsed(boolean collapse) {
        if (collapse) {
            collapseOther();
        } else {
            expandOther();
        }
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        private FailedDetailHeaderView headerView;

        public HeaderHolder(@NonNull View itemView) {
            super(itemView);
            headerView = itemView.findViewById(R.id.failedDetailHeader);
        }

        public void bind(String title, int size, boolean collapsed) {
            headerView.bind(title, size, collapsed);
        }

        public void setCollapsed(boolean collapsed) {
            // The collapsed flag is passed directly as setExpanded's argument, so true turns the
            // arrow to 180 degrees. This matches bind, which also gives 180 when items are hidden.
            headerView.setExpanded(collapsed);
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView iconView;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.itemTitle);
            subtitleView = itemView.findViewById(R.id.itemSubtitle);
            iconView = itemView.findViewById(R.id.itemIcon);
        }

        public void bind(ErrorItem errorItem) {
            titleView.setText(errorItem.title);
            subtitleView.setText(errorItem.subtitle);

            // The icon is chosen from the extension of the title.
            String name = PathUtils.getExtension(errorItem.title);

            iconView.setImageDrawable(FileIconUtils.getIconDrawable(CosApplication.getInstance(), name));
        }
    }

    /**
     * The no-argument constructor builds the blank placeholder returned by itemAt.
     */
    static class ErrorItem {
        String title;
        String subtitle;

        public ErrorItem() {
        }

        public ErrorItem(String title, String subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }
    }
}
