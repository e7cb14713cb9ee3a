/*
 * Lists text items by the file-name part of their text and opens TextDetailFragment for a tapped
 * item. The full text goes to the detail screen as its content and, cut to a file name, as its
 * title, so each item's text is a file path that the detail screen reads. TextItem parcels and
 * unparcels only its text, and its diff checks compare by that text. Confirming a selection does
 * nothing, and no empty view is supplied.
 */
package com.qcloud.cos.setting.detail;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qcloud.cos.base.ui.component.FragmentContainerActivity;
import com.qcloud.cos.base.ui.picker.ListFragment;
import com.qcloud.cos.base.ui.ui.list.DiffableItem;
import com.qcloud.cos.base.ui.ui.list.HeaderFooterAdapter;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.setting.R;

import java.util.ArrayList;
import java.util.List;

public class ItemListFragment extends ListFragment<ItemListFragment.TextItem> {

    @Override
    protected HeaderFooterAdapter<TextItem> createAdapter() {
        return new ItemAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // super.onCreateView may return null, so the toolbar is set up only when a view exists.
        if (view != null) {
            SimpleToolbar toolbar = view.findViewById(com.qcloud.cos.base.ui.R.id.toolbar);
            toolbar.setBack(getString(R.string.back_title));
            // The toolbar's action button is hidden, which fits the empty onSelectionConfirmed.
            toolbar.setActionVisible(false);
        }
        return view;
    }

    @Override
    protected void onSelectionConfirmed(ArrayList<? extends TextItem> selectedItems) {

    }

    @Override
    protected View createEmptyView() {
        return null;
    }

    class ItemAdapter extends HeaderFooterAdapter<TextItem> {

        @Override
        protected int getItemLayout(int viewType) {
            return R.layout.item_text;
        }

        @Override
        protected void bindItem(RecyclerView.ViewHolder holder, TextItem item, int position) {
            ((ItemViewHolder)holder).bind(item);
        }

        @Override
        protected void bindPayload(RecyclerView.ViewHolder holder, TextItem item, List<Object> payloads, int position) {
            ((ItemViewHolder)holder).bind(item);
        }

        @Override
        protected RecyclerView.ViewHolder createItemViewHolder(View view, int viewType) {
            return new ItemViewHolder(view);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_title);
        }

        /**
         * TextDetailFragment reads the "title" and "content" keys, so a renamed key has to change
         * on both sides.
         */
        private void openDetail(TextItem item, View view) {
            Bundle bundle = new Bundle();
            bundle.putString("title", PathUtils.getFileName(item.text));
            bundle.putString("content", item.text);
            FragmentContainerActivity.startFragment(ItemListFragment.this, TextDetailFragment.class, bundle);
        }

        public void bind(TextItem item) {
            titleView.setText(PathUtils.getFileName(item.text));
            // The listener is set again on each bind so that a recycled holder opens the item it
            // shows now, not the one it showed first.
            titleView.setOnClickListener((view) -> openDetail(item, view));
        }
    }

    public static class TextItem implements DiffableItem<TextItem>, Parcelable {
        public String text;

        public TextItem(String text) {
            this.text = text;
        }

        /**
         * Identity and contents both come down to equal text. A changed text therefore counts as a
         * removal plus an insertion, not as an in-place update.
         */
        @Override
        public boolean areContentsTheSame(TextItem item) {
            if (item == null) return false;
            return text.equals(item.text);
        }

        @Override
        public boolean areItemsTheSame(TextItem item) {
            if (item == null) return false;
            return text.equals(item.text);
        }

        @Override
        public Object payload(TextItem item) {
            return null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Only text is written, in the same single-string order that the Parcel constructor
            // reads it back.
            parcel.writeString(text);
        }

        public static final Creator<TextItem> CREATOR = new Creator<TextItem>() {
            @Override
            public TextItem createFromParcel(Parcel parcel) {
                return new TextItem(parcel);
            }

            @Override
            public TextItem[] newArray(int i) {
                return new TextItem[i];
            }
        };

        protected TextItem(Parcel in) {
            text = in.readString();
        }
    }
}
