/*
 * Renders search results, each a RegionItem, in one layout with a single item type.
 * ObjectViewHolder.bind chooses between two renderings by the runtime type of the item's region.
 * PathResource entries are drawn as folders with a counted folder label. All others get a
 * region-based label, a parsed time and a highlighted bucket name. Both renderings colour the
 * matched part of the name from matchRange, and bind then adds the shared background, icon and
 * click wiring. Full binds reattach the adapter's ObjectActionListener; payload rebinds redraw the
 * row but keep the listener already on the holder.
 */
package com.qcloud.cos.browse.resource.adapter;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qcloud.cos.base.coslib.api.RegionsManager;
import com.qcloud.cos.base.coslib.db.bucket.PathResource;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.ui.list.HeaderFooterAdapter;
import com.qcloud.cos.base.ui.util.ViewUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.resource.list.RegionItem;
import f.d.a.a.l.util.TimeUtils;

import java.text.ParseException;
import java.util.List;

public class ObjectSearchAdapter extends HeaderFooterAdapter<RegionItem> {

    private ObjectActionListener listener;

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_search_result;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, RegionItem item, int viewType) {
        // Delegates to the private overload, which ignores viewType because every row uses the
        // same holder.
        bindItem(holder, item);
    }

    private void bindItem(RecyclerView.ViewHolder holder, RegionItem item) {
        ObjectViewHolder viewHolder = (ObjectViewHolder) holder;
        viewHolder.bind(item);
        viewHolder.setListener(listener);
    }

    @Override
    protected void bindPayload(RecyclerView.ViewHolder holder, RegionItem item, List<Object> payloads,
            int viewType) {
        // Unlike bindItem, this does not set the listener, so the holder keeps whichever listener
        // it received at its last full bind.
        ObjectViewHolder viewHolder = (ObjectViewHolder) holder;
        viewHolder.bind(item);
    }

    public void setListener(ObjectActionListener listener) {
        this.listener = listener;
    }

    public interface ObjectActionListener {
        void onPrimaryAction(RegionItem item);
        void onSecondaryAction(RegionItem item);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(View view, int viewType) {
        return new ObjectViewHolder(view);
    }

    static class ObjectViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView nameView;
        private TextView dateView;
        /**
         * The action view reports primary taps, and the whole row reports secondary taps.
         */
        private View primaryButton;
        private View secondaryButton;
        private ImageView iconView;

        private ObjectActionListener listener;

        public ObjectViewHolder(View itemView) {
            super(itemView);

            findViews(itemView);
        }

        private void findViews(View view) {
            titleView = view.findViewById(R.id.searchItemTitle);
            nameView = view.findViewById(R.id.searchItemName);
            dateView = view.findViewById(R.id.searchItemDate);
            primaryButton = view.findViewById(R.id.searchItemAction);
            secondaryButton = view.findViewById(R.id.searchItemRow);
            iconView = view.findViewById(R.id.searchItemIcon);
        }

        /**
         * matchRange holds a start index and an exclusive end index. Example: [2, 5] on
         * "report.txt" colours "por". When start is not below end, the plain text is returned.
         * Indexes outside the text make setSpan throw IndexOutOfBoundsException.
         */
        private CharSequence highlightText(int[] matchRange, String text) {
            if (matchRange[0] < matchRange[1]) {
                SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                ssb.setSpan(new ForegroundColorSpan(CosApplication.getInstance().getResources().getColor(R.color.highlight)),
                        matchRange[0], matchRange[1], Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                return ssb;
            }
            return text;
        }

        private void bindObject(final RegionItem resourceItem) {
            CosApplication.getInstance().getDefaultResources();

            // labelWithCount is filled with the region's label from RegionsManager and the item's
            // level. A loaded region then overwrites it with loadedLabel.
            titleView.setText(CosApplication.getInstance().getResources().getString(R.string.labelWithCount, RegionsManager.getInstance().getLabel(resourceItem.region.region), resourceItem.level));

            if (resourceItem.region.loaded) {
                titleView.setText(CosApplication.getInstance().getResources().getString(R.string.loadedLabel));
            }

            // If parsing fails, the raw appId string stays in date and is shown as it is.
            String date = resourceItem.region.appId;
            try {
                 date = TimeUtils.parseUtc(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            dateView.setText(date);
            // This is the same highlighting as highlightText, but it is applied to the bucket
            // name, so matchRange must index into the bucket.
            if (resourceItem.matchRange[0] < resourceItem.matchRange[1]) {
                SpannableStringBuilder ssb = new SpannableStringBuilder(resourceItem.region.bucket);
                ssb.setSpan(new ForegroundColorSpan(CosApplication.getInstance().getResources().getColor(R.color.highlight)),
                        resourceItem.matchRange[0],
                        resourceItem.matchRange[1],
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                nameView.setText(ssb);
            } else {
                nameView.setText(resourceItem.region.bucket);
            }

            // The label line is shown only for checked items.
            ViewUtils.setVisible(titleView, resourceItem.checked);
        }

        private void bindFolder(final RegionItem resourceItem) {
            Resources resources = CosApplication.getInstance().resetLocale(itemView.getContext());

            titleView.setText(resources.getString(R.string.labelWithCount, resources.getString(R.string.folderLabel), resourceItem.level));
            ViewUtils.setVisible(titleView, resourceItem.checked);
            dateView.setText(resourceItem.displayName);
            // Here matchRange indexes into searchText, not into the bucket name used by
            // bindObject.
            nameView.setText(highlightText(resourceItem.matchRange, resourceItem.searchText));
        }

        private void onSecondaryClick(RegionItem resourceItem, View view) {
            if (listener != null) {
                listener.onSecondaryAction(resourceItem);
            }
        }

        private void onPrimaryClick(RegionItem resourceItem, View view) {
            if (listener != null) {
                listener.onPrimaryAction(resourceItem);
            }
        }

        private void bindClicks(final RegionItem resourceItem) {
            secondaryButton.setOnClickListener(view -> onSecondaryClick(resourceItem, view));
            primaryButton.setOnClickListener(view -> onPrimaryClick(resourceItem, view));
        }

        public void bind(RegionItem resourceItem) {
            Resources resources = CosApplication.getInstance().resetLocale(itemView.getContext());

            // Only the runtime type of region picks the rendering; any region that is not a
            // PathResource takes the object path.
            if (resourceItem.region instanceof PathResource) {
                bindFolder(resourceItem);
            } else {
                bindObject(resourceItem);
            }

            // Selection colours only the row view, not the whole item view.
            int backgroundColor = resourceItem.selected ? resources.getColor(R.color.itemSelected) : resources.getColor(R.color.itemNormal);
            secondaryButton.setBackgroundColor(backgroundColor);

            // maxItems is used here as a drawable resource id.
            iconView.setImageDrawable(resources.getDrawable(resourceItem.maxItems));
            // The click lambdas are rebuilt on every bind so a recycled holder reports the item it
            // now shows.
            bindClicks(resourceItem);
        }

        public void setListener(ObjectActionListener listener) {
            this.listener = listener;
        }
    }
}
