/*
 * Adapter for the favorites list. Every row uses FavoritesItemHolder with showChecking set to
 * true, whatever the type, and the date line shows the entry's bucket and path instead.
 */
package com.qcloud.cos.browse.resource.favorites;

import com.qcloud.cos.browse.R;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.util.ViewUtils;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.resource.adapter.BrowseListAdapter;
import com.qcloud.cos.browse.resource.list.PathItem;

public class FavoritesAdapter extends BrowseListAdapter {
    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(View itemView, int type) {
        return new FavoritesItemHolder(itemView, true);
    }

    static class FavoritesItemHolder extends BrowseListAdapter.BrowseItemViewHolder {

        public FavoritesItemHolder(View itemView, boolean showChecking) {
            super(itemView, showChecking);
        }

        @Override
        public void bind(PathItem item) {
            super.bind(item);
            // The date view is reused to show the pathInfoFormat text built from the bucket and
            // path, and the details view is hidden.
            dateView.setText(CosApplication.getInstance().getResources()
                    .getString(R.string.pathInfoFormat, item.entry.bucket, item.entry.path));
            ViewUtils.setVisible(dateView, true);
            ViewUtils.setVisible(detailsView, false);
        }
    }
}
