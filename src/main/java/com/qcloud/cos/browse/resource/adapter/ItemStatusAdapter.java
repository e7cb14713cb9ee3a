/*
 * Lists FileItem rows that show a check icon, the parsed lastModified time with an optional
 * suffix, the size and an action icon. There is a single layout and view type. Full and payload
 * binds run the same complete bind and reattach the shared ItemStatusListener, so payloads never
 * narrow the update. Taps on the row and on the action icon are forwarded to that listener only
 * when one is set.
 */
package com.qcloud.cos.browse.resource.adapter;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.ui.list.HeaderFooterAdapter;
import com.qcloud.cos.base.ui.util.SizeUtils;
import com.qcloud.cos.base.ui.util.ViewUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.resource.list.FileItem;
import f.d.a.a.l.util.TimeUtils;

import java.text.ParseException;
import java.util.List;

public class ItemStatusAdapter extends HeaderFooterAdapter<FileItem> {

    private ItemStatusListener listener;

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_object_version;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, FileItem fileItem, int viewType) {
        ItemStatusViewHolder viewHolder = (ItemStatusViewHolder) holder;
        viewHolder.bind(fileItem);
        viewHolder.setListener(listener);
    }

    /**
     * Payloads are ignored; the whole row is rebound and the listener is reattached.
     */
    @Override
    protected void bindPayload(RecyclerView.ViewHolder holder, FileItem fileItem, List<Object> payloads,
            int viewType) {
        ItemStatusViewHolder viewHolder = (ItemStatusViewHolder) holder;
        viewHolder.bind(fileItem);
        viewHolder.setListener(listener);
    }

    public void setListener(ItemStatusListener listener) {
        this.listener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(View view, int viewType) {
        return new ItemStatusViewHolder(view);
    }

    /**
     * Views are looked up once in findViews; each bind rewrites every one of them for the given
     * item.
     */
    static class ItemStatusViewHolder extends RecyclerView.ViewHolder {

        private ImageView checkIcon;
        private ImageView actionIcon;
        private TextView statusText;
        private TextView timeView;

        private ItemStatusListener listener;

        public ItemStatusViewHolder(View itemView) {
            super(itemView);

            findViews(itemView);
        }

        private void findViews(View view) {
            checkIcon = view.findViewById(R.id.versionItemCheck);
            actionIcon = view.findViewById(R.id.versionItemAction);
            statusText = view.findViewById(R.id.versionItemStatus);
            timeView = view.findViewById(R.id.versionItemSize);
        }

        private void onPrimaryClick(FileItem fileItem, View view) {
            if (listener != null) {
                listener.onSecondaryAction(fileItem);
            }
        }

        private void onSecondaryClick(FileItem fileItem, View view) {
            if (listener != null) {
                listener.onPrimaryAction(fileItem);
            }
        }

        public void bind(FileItem fileItem) {
            Resources resources = CosApplication.getInstance().resetLocale(itemView.getContext());

            // INVISIBLE rather than GONE keeps the icon's space, so the text stays aligned between
            // rows with and without the check.
            if (fileItem.expanded) {
                checkIcon.setVisibility(View.VISIBLE);
            } else {
                checkIcon.setVisibility(View.INVISIBLE);
            }

            checkIcon.setImageDrawable(resources.getDrawable(fileItem.viewType));

            // A delete marker gets only deleteMarkerSuffix, even when latest is also true. Any
            // other entry with latest set gets the parsed time followed by latestVersionSuffix. On
            // a ParseException nothing is written to statusText.
            try {
                String date = TimeUtils.parseUtc(fileItem.file.lastModified);
                if ("delete_marker".equals(fileItem.file.type)) {
                    date = date.concat(resources.getString(R.string.deleteMarkerSuffix));
                } else if (fileItem.file.latest) {
                    date = date.concat(resources.getString(R.string.latestVersionSuffix));
                }
                statusText.setText(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            timeView.setText(SizeUtils.formatFileSize(fileItem.file.size));

            // The listeners are rebuilt on every bind so they capture the item now shown in this
            // recycled holder.
            itemView.setOnClickListener(view -> onPrimaryClick(fileItem, view));
            actionIcon.setOnClickListener(view -> onSecondaryClick(fileItem, view));
            // Visibility follows clickable, but the click listener is attached to the action icon
            // either way.
            ViewUtils.setVisible(actionIcon, fileItem.clickable);

            // iconRes is used as a colour resource id for the whole row's background.
            itemView.setBackgroundColor(resources.getColor(fileItem.iconRes));
        }

        public void setListener(ItemStatusListener listener) {
            this.listener = listener;
        }
    }

    public interface ItemStatusListener {
        void onPrimaryAction(FileItem fileItem);
        void onSecondaryAction(FileItem fileItem);
    }
}
