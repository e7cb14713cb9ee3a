/*
 * Displays a read-only list of key/value rows, with ListFragment handling the list itself.
 * Confirming a selection only finishes the host activity. PairItem is Parcelable so lists can be
 * passed in a Bundle, and its diff methods identify a row by key and compare its contents by both
 * key and value.
 */
package com.qcloud.cos.browse.component.fragments;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qcloud.cos.base.ui.picker.ListFragment;
import com.qcloud.cos.base.ui.ui.list.DiffableItem;
import com.qcloud.cos.base.ui.ui.list.HeaderFooterAdapter;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class PairListFragment extends ListFragment<PairListFragment.PairItem> {

    @Override
    protected void onSelectionConfirmed(ArrayList<? extends PairItem> arrayList) {
        getActivity().finish();
    }

    @Override
    protected HeaderFooterAdapter<PairItem> createAdapter() {
        return new PairAdapter();
    }

    @Override
    protected View createEmptyView() {
        return null;
    }

    /**
     * Every row uses the same layout, and both full binds and payload binds rewrite both texts.
     */
    static class PairAdapter extends HeaderFooterAdapter<PairItem> {

        @Override
        protected int getItemLayout(int viewType) {
            return R.layout.browse_layout_k0;
        }

        @Override
        protected void bindItem(RecyclerView.ViewHolder holder, PairItem item, int pos) {
            PairViewHolder sHolder = (PairViewHolder) holder;
            sHolder.bind(item);
        }

        @Override
        protected void bindPayload(RecyclerView.ViewHolder holder, PairItem item, List<Object> payloads, int pos) {
            PairViewHolder sHolder = (PairViewHolder) holder;
            sHolder.bind(item);
        }

        @Override
        protected RecyclerView.ViewHolder createItemViewHolder(View view, int viewType) {
            return new PairViewHolder(view);
        }
    }

    static class PairViewHolder extends RecyclerView.ViewHolder {
        private TextView keyView;
        private TextView valueView;

        public PairViewHolder(View itemView) {
            super(itemView);
            keyView = itemView.findViewById(ViewIds.resIdM2);
            valueView = itemView.findViewById(ViewIds.resIdLowerD3);
        }

        public void bind(PairItem item) {
            keyView.setText(item.key);
            valueView.setText(item.value);
        }
    }

    /**
     * key and value must be non-null, because the diff methods call equals on this item's fields.
     */
    public static class PairItem implements DiffableItem<PairItem>, Parcelable {
        public String key;
        public String value;

        public static final Creator<PairItem> CREATOR = new Creator<PairItem>() {
            @Override
            public PairItem createFromParcel(Parcel in) {
                return new PairItem(in);
            }

            @Override
            public PairItem[] newArray(int size) {
                return new PairItem[size];
            }
        };

        public PairItem(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean areContentsTheSame(PairItem newItem) {
            if (newItem == null) {
                return false;
            }
            // For example, ("a", "1") against ("a", "2") is the same item with different contents,
            // so the existing row is rebound rather than replaced.
            return this.key.equals(newItem.key) && this.value.equals(newItem.value);
        }

        @Override
        public boolean areItemsTheSame(PairItem newItem) {
            if (newItem == null) {
                return false;
            }
            return this.key.equals(newItem.key);
        }

        @Override
        public Object payload(PairItem newItem) {
            return null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(key);
            parcel.writeString(value);
        }

        /**
         * Fields are read in the same order writeToParcel writes them, key then value; changing
         * one order without the other would swap the fields.
         */
        protected PairItem(Parcel in) {
            this.key = in.readString();
            this.value = in.readString();
        }
    }
}
