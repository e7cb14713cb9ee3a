/*
 * Lists FolderItem entries, each drawn by one ObjectVersioningView inside the
 * item_object_versioning row. The adapter only passes data through: bind calls setObject, and
 * setListener hands the shared VersioningClickListener to the embedded view. All layout and click
 * handling therefore lives in that view. Payload rebinds repeat the full bind.
 */
package com.qcloud.cos.browse.resource.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.qcloud.cos.base.ui.ui.list.HeaderFooterAdapter;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.resource.browse.views.ObjectVersioningView;
import com.qcloud.cos.browse.resource.list.FolderItem;

import java.util.List;

public class VersioningAdapter extends HeaderFooterAdapter<FolderItem> {

    private ObjectVersioningView.VersioningClickListener listener;

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_object_versioning;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, FolderItem fileItem, int viewType) {
        VersioningViewHolder viewHolder = (VersioningViewHolder) holder;
        viewHolder.bind(fileItem);
        viewHolder.setListener(listener);
    }

    @Override
    protected void bindPayload(RecyclerView.ViewHolder holder, FolderItem item, List<Object> payloads,
            int viewType) {
        // Payloads are ignored; the item is pushed to the view again and the listener reattached.
        VersioningViewHolder viewHolder = (VersioningViewHolder) holder;
        viewHolder.bind(item);
        viewHolder.setListener(listener);
    }

    public void setListener(ObjectVersioningView.VersioningClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(View view, int viewType) {
        return new VersioningViewHolder(view);
    }

    /**
     * Holds only the embedded ObjectVersioningView, found once in findViews.
     */
    static class VersioningViewHolder extends RecyclerView.ViewHolder {

        private ObjectVersioningView versioningView;

        public VersioningViewHolder(View itemView) {
            super(itemView);

            findViews(itemView);
        }

        private void findViews(View view) {
            versioningView = view.findViewById(R.id.versioningView);
        }

        public void bind(FolderItem folderItem) {
            versioningView.setObject(folderItem);
        }

        /**
         * This is called on every bind, so rows pick up a listener set through the adapter's
         * setListener once they are rebound.
         */
        public void setListener(ObjectVersioningView.VersioningClickListener listener) {
            versioningView.setOnObjectVersioningClickListener(listener);
        }
    }
}
