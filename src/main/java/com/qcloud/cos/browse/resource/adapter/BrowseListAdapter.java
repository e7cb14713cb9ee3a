/*
 * Shows browse entries in a RecyclerView on top of HeaderFooterAdapter, which hands regular items
 * to this class for binding. getItemViewType splits each regular item into an object row or a
 * keyword title row, and getItemLayout, createItemViewHolder and bindItem all branch on that type.
 * The expanded flag picks the object row layout and, during bindItem, decides which detail fields
 * a row shows. setExpanded triggers no refresh, so rows keep their look until they are created or
 * bound again. Taps on object rows go to the one BrowseActionListener that bindItem hands to each
 * bound holder.
 */
package com.qcloud.cos.browse.resource.adapter;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.ui.list.HeaderFooterAdapter;
import com.qcloud.cos.base.ui.util.SizeUtils;
import com.qcloud.cos.base.ui.util.ViewUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.resource.highlight.PathHighlighter;
import com.qcloud.cos.browse.resource.list.PathItem;
import f.d.a.a.l.util.FileIconUtils;
import f.d.a.a.l.util.TimeUtils;

import java.text.ParseException;
import java.util.List;

public class BrowseListAdapter extends HeaderFooterAdapter<PathItem> {

    // Item view types: an object row, or a section title carrying a keyword
    private static final int TYPE_OBJECT = 1001;
    private static final int TYPE_TITLE = 1002;

    private BrowseActionListener listener;

    /**
     * Starts true. It chooses item_object_expanded over item_object_compact for object rows and,
     * in bindItem, whether date and size are shown.
     */
    private boolean expanded = true;

    @Override
    protected int getItemLayout(int viewType) {
        if (viewType == TYPE_OBJECT) {
            return expanded ? R.layout.item_object_expanded : R.layout.item_object_compact;
        }
        return R.layout.item_object_title;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, PathItem fileItem, int viewType) {
        // The recursive and deletable flags are rewritten on every bind and then drive date and
        // size visibility in BrowseItemViewHolder.bind. Only files in expanded mode show both
        // fields; folders, and every row in compact mode, hide them.
        if (viewType == TYPE_OBJECT) {
            if (!expanded) {
                fileItem.recursive = false;
                fileItem.deletable = false;
            } else if (fileItem.entry.isFolder()) {
                fileItem.recursive = false;
                fileItem.deletable = false;
            } else {
                fileItem.recursive = true;
                fileItem.deletable = true;
            }
            // The listener is handed over on each bind, so a listener set later through
            // setListener reaches rows as they are rebound.
            BrowseItemViewHolder viewHolder = (BrowseItemViewHolder) holder;
            viewHolder.bind(fileItem);
            viewHolder.setListener(listener);
        } else {
            ((TitleViewHolder) holder).setTitle(fileItem.keyword);
        }
    }

    /**
     * Partial rebinds skip the text and click wiring and only refresh what updatePartial touches.
     * Title rows ignore payloads because their only content is the keyword.
     */
    @Override
    protected void bindPayload(RecyclerView.ViewHolder holder, PathItem fileItem, List<Object> payloads,
            int viewType) {
        if (viewType == TYPE_OBJECT) {
            BrowseItemViewHolder viewHolder = (BrowseItemViewHolder) holder;
            viewHolder.updatePartial(fileItem, payloads);
        }
    }

    /**
     * Nothing is refreshed here; a row picks up the new value only when it is created or bound
     * again.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setListener(BrowseActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);
        // Type 1 is a regular item of the base adapter; split it into objects and titles
        if (type == 1) {
            PathItem pathItem = getItemAt(position);
            // For example, an item whose keyword is "photos" becomes TYPE_TITLE, while one with a
            // null or empty keyword becomes TYPE_OBJECT.
            if (TextUtils.isEmpty(pathItem.keyword)) {
                type = TYPE_OBJECT;
            } else {
                type = TYPE_TITLE;
            }
        }
        return type;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(View view, int viewType) {
        if (viewType == TYPE_OBJECT) {
            return new BrowseItemViewHolder(view, expanded);
        }
        return new TitleViewHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The span lookup is installed only if a GridLayoutManager is already set when the adapter
        // is attached. With any other manager, or a grid set later, every row keeps the manager's
        // default span.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example: with a span count of 3, a title row fills all 3 columns and each
                    // object row takes 1, so objects tile three per row under their title.
                    int type = getItemViewType(position);
                    // Header (0), footer (2) and titles take the full row
                    if (type == 0 ||
                            2 == type ||
                            TYPE_TITLE == type) {
                        return gridManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    public interface BrowseActionListener {
        void onPrimaryAction(PathItem fileItem);
        void onSecondaryAction(PathItem fileItem);
    }

    /**
     * The root view of item_object_title is cast straight to TextView, so that layout's root must
     * be a TextView or construction throws ClassCastException.
     */
    static class TitleViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView;
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }
    }

    /**
     * Views are looked up once in findViews and reused across rebinds. nameView, dateView and
     * detailsView are protected so subclasses can reach them.
     */
    public static class BrowseItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private ImageView thumbnailView;
        private ImageView actionButton;
        protected TextView nameView;
        protected TextView dateView;
        protected TextView detailsView;
        private View rowView;

        private BrowseActionListener listener;

        public BrowseItemViewHolder(View itemView, boolean expanded) {
            super(itemView);

            findViews(itemView);
        }

        private void findViews(View view) {
            iconView = view.findViewById(R.id.objectItemIcon);
            thumbnailView = view.findViewById(R.id.objectItemThumbnail);
            actionButton = view.findViewById(R.id.objectItemAction);
            nameView = view.findViewById(R.id.objectItemName);
            dateView = view.findViewById(R.id.objectItemDate);
            detailsView = view.findViewById(R.id.objectItemSize);
            rowView = view.findViewById(R.id.objectItemRow);
        }

        private void onPrimaryClick(PathItem fileItem, View view) {
            if (listener != null) {
                listener.onSecondaryAction(fileItem);
            }
        }

        private void onSecondaryClick(PathItem fileItem, View view) {
            if (listener != null) {
                listener.onPrimaryAction(fileItem);
            }
        }

        public void bind(PathItem fileItem) {
            // Resources are fetched on each bind through resetLocale rather than cached in the
            // holder.
            Resources resources = CosApplication.getInstance().resetLocale(itemView.getContext());

            // The null check shows that buildHighlight can return null; the plain label is then
            // shown without highlighting.
            CharSequence name = PathHighlighter.buildHighlight(fileItem.getLabel(), fileItem.matchRange);
            nameView.setText(name == null ? fileItem.getLabel() : name);
            try {
                // A null or empty lastModified leaves dateView untouched. A ParseException is only
                // printed, and the date is not set.
                if (!TextUtils.isEmpty(fileItem.entry.lastModified)) {
                    dateView.setText(TimeUtils.parseUtc(fileItem.entry.lastModified));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            detailsView.setText(SizeUtils.formatFileSize(fileItem.entry.size));

            // Date visibility follows recursive and size visibility follows deletable, both set by
            // the adapter just before this call.
            ViewUtils.setVisible(dateView, fileItem.recursive);
            ViewUtils.setVisible(detailsView, fileItem.deletable);

            int backgroundColor = fileItem.selected ? resources.getColor(R.color.itemSelected) : resources.getColor(R.color.itemNormal);
            rowView.setBackgroundColor(backgroundColor);

            // Click listeners are replaced on every bind so the lambdas capture the item now
            // shown, not one from before the holder was recycled.
            rowView.setOnClickListener(view -> onPrimaryClick(fileItem, view));
            actionButton.setOnClickListener(view -> onSecondaryClick(fileItem, view));

            updatePartial(fileItem, null);
        }

        /**
         * Refreshes the same views whatever the payloads contain, so bind can pass null. viewType
         * and iconRes of the PathItem are used here as drawable and colour resource ids.
         */
        public void updatePartial(PathItem fileItem, List<Object> payloads) {
            Resources resources = CosApplication.getInstance().resetLocale(itemView.getContext());

            ViewUtils.setVisible(iconView, fileItem.expanded);
            iconView.setImageDrawable(resources.getDrawable(fileItem.viewType));

            FileIconUtils.showCosIcon(thumbnailView, COSUri.getInstanceFromObjectEntity(fileItem.entry));

            // The action button is shown only for sticky items.
            ViewUtils.setVisible(actionButton, fileItem.sticky);
            rowView.setBackgroundColor(resources.getColor(fileItem.iconRes));
        }

        public void setListener(BrowseActionListener listener) {
            this.listener = listener;
        }
    }
}
