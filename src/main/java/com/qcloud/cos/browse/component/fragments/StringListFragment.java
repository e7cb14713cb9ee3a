/*
 * Displays a read-only list of strings, such as the domain lists that BucketDomainFragment passes
 * as "title" and "content" in a Bundle. Confirming a selection only finishes the host activity.
 * StringItem is Parcelable so it can be carried in Bundles. Both of its diff checks compare text,
 * so each string value is its own identity.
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

public class StringListFragment extends ListFragment<StringListFragment.StringItem> {

    @Override
    protected void onSelectionConfirmed(ArrayList<? extends StringItem> arrayList) {
        getActivity().finish();
    }

    @Override
    protected HeaderFooterAdapter<StringItem> createAdapter() {
        return new StringAdapter();
    }

    @Override
    protected View createEmptyView() {
        return null;
    }

    /**
     * Every row uses the same layout, and both full binds and payload binds set the single text.
     */
    static class StringAdapter extends HeaderFooterAdapter<StringItem> {

        @Override
        protected int getItemLayout(int viewType) {
            return R.layout.browse_layout_e0;
        }

        @Override
        protected void bindItem(RecyclerView.ViewHolder holder, StringItem item, int pos) {
            StringViewHolder sHolder = (StringViewHolder) holder;
            sHolder.bind(item);
        }

        @Override
        protected void bindPayload(RecyclerView.ViewHolder holder, StringItem item, List<Object> payloads, int pos) {
            StringViewHolder sHolder = (StringViewHolder) holder;
            sHolder.bind(item);
        }

        @Override
        protected RecyclerView.ViewHolder createItemViewHolder(View view, int viewType) {
            return new StringViewHolder(view);
        }
    }

    static class StringViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public StringViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(ViewIds.resIdQ2);
        }

        public void bind(StringItem item) {
            textView.setText(item.text);
        }
    }

    /**
     * text must be non-null, because both diff methods call equals on it.
     */
    public static class StringItem implements DiffableItem<StringItem>, Parcelable {
        public String text;

        public static final Creator<StringItem> CREATOR = new Creator<StringItem>() {
            @Override
            public StringItem createFromParcel(Parcel in) {
                return new StringItem(in);
            }

            @Override
            public StringItem[] newArray(int size) {
                return new StringItem[size];
            }
        };

        public StringItem(String text) {
            this.text = text;
        }

        @Override
        public boolean areContentsTheSame(StringItem newItem) {
            if (newItem == null) {
                return false;
            }
            return this.text.equals(newItem.text);
        }

        @Override
        public boolean areItemsTheSame(StringItem newItem) {
            if (newItem == null) {
                return false;
            }
            // Since identity is the text itself, a changed string is seen as one item removed and
            // another inserted, not as an update in place.
            return this.text.equals(newItem.text);
        }

        @Override
        public Object payload(StringItem newItem) {
            return null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(text);
        }

        /**
         * Reads the single string that writeToParcel wrote.
         */
        protected StringItem(Parcel in) {
            this.text = in.readString();
        }
    }
}
