/*
 * Shows an editable list of key/value pairs on top of ListFragment. The empty view opens
 * KeyValueEditFragment in a container activity to add an entry, and item edits open the same
 * screen with the item passed as the "content" argument. onActivityResult reads the returned "key"
 * and "value" extras and either adds a new item or replaces the one being edited, depending on the
 * request code. Confirming a selection returns the selected items as a parcelable list under
 * "content" and finishes the host activity. KeyValueItem is parcelable so it can travel in both
 * directions, and ItemAdapter with ItemViewHolder renders each pair.
 */
package com.qcloud.cos.browse.component.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.component.FragmentContainerActivity;
import com.qcloud.cos.base.ui.picker.ListFragment;
import com.qcloud.cos.base.ui.ui.list.DiffableItem;
import com.qcloud.cos.base.ui.ui.list.HeaderFooterAdapter;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class KeyValueListFragment extends ListFragment<KeyValueListFragment.KeyValueItem> {

    /**
     * The request codes let onActivityResult tell an edit result from an add result.
     */
    private static final int EDIT_REQUEST = 20000;
    private static final int ADD_REQUEST = 20001;

    /**
     * Remembers the item being edited, because the edit result carries only the new key and value
     * strings and the old item is needed for replaceItem. It is not cleared after use.
     */
    private KeyValueItem pendingItem;

    private void onAddClick(View view) {
        startAddActivity();
    }

    private void startAddActivity() {
        FragmentContainerActivity.startFromFragment(
                this,
                KeyValueEditFragment.class,
                null,
                ADD_REQUEST
        );
    }

    /**
     * When item is null, no "content" argument is passed and pendingItem becomes null, so the edit
     * result is later ignored.
     */
    private void startEditActivity(KeyValueItem item) {
        Bundle args = new Bundle();

        if (item != null) {
            args.putParcelable("content", item);
        }
        pendingItem = item;
        FragmentContainerActivity.startFromFragmentWithArgs(this, KeyValueEditFragment.class, null, args, EDIT_REQUEST);
    }

    @Override
    protected void onSelectionConfirmed(ArrayList<? extends KeyValueItem> selectedItems) {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("content", selectedItems);
        Activity activity = getActivity();
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    @Override
    protected void onItemEdit(KeyValueItem item) {
        startEditActivity(item);
    }

    @Override
    protected HeaderFooterAdapter<KeyValueItem> createAdapter() {
        return new ItemAdapter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // obtain key value by intent
        if (requestCode == EDIT_REQUEST) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String k = data.getStringExtra("key");
                String v = data.getStringExtra("value");

                // An empty key or value drops the result, so the list never holds blank entries
                // from an edit.
                if (TextUtils.isEmpty(k) || TextUtils.isEmpty(v)) {
                    return;
                }
                if (pendingItem != null) {
                    replaceItem(pendingItem, new KeyValueItem(k, v));
                }
            }
        } else if (requestCode == ADD_REQUEST) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String k = data.getStringExtra("key");
                String v = data.getStringExtra("value");
                // The add path applies the same rule: a result missing either field adds nothing.
                if (TextUtils.isEmpty(k) || TextUtils.isEmpty(v)) {
                    return;
                }
                addItem(new KeyValueItem(k, v));
            }
        }
    }

    @Override
    protected View createEmptyView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The whole inflated view acts as the add button, so tapping anywhere on the empty state
        // starts the add flow.
        View view = inflater.inflate(R.layout.add_header_layout, null);
        TextView text = view.findViewById(R.id.addHintText);
        text.setText(R.string.addLabel);
        view.setOnClickListener(this::onAddClick);
        return view;
    }

    @Override
    protected boolean isPopupEnabled() {
        return true;
    }

    /**
     * Items are the same when their keys match and have the same contents when both key and value
     * match. Both fields are dereferenced, so they must not be null; example: ("a","1") against
     * ("a","2") is the same item with changed contents.
     */
    public static class KeyValueItem implements DiffableItem<KeyValueItem>, Parcelable {
        public String key;
        public String value;

        public KeyValueItem(String k, String v) {
            key = k;
            value = v;
        }

        @Override
        public boolean areItemsTheSame(KeyValueItem other) {
            if (other == null) {
                return false;
            }
            return key.equals(other.key);
        }

        @Override
        public boolean areContentsTheSame(KeyValueItem other) {
            if (other == null) {
                return false;
            }
            return key.equals(other.key) && value.equals(other.value);
        }

        @Override
        public Object payload(KeyValueItem other) {
            // No partial-update payload is produced, so a changed item is rebound in full.
            return null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // The write order must match the read order in the Parcel constructor: key first, then
            // value.
            parcel.writeString(key);
            parcel.writeString(value);
        }

        public static final Creator<KeyValueItem> CREATOR = new Creator<KeyValueItem>() {
            @Override
            public KeyValueItem createFromParcel(Parcel parcel) {
                return new KeyValueItem(parcel);
            }

            @Override
            public KeyValueItem[] newArray(int size) {
                return new KeyValueItem[size];
            }
        };

        protected KeyValueItem(Parcel in) {
            key = in.readString();
            value = in.readString();
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView keyView;
        private TextView valueView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            keyView = itemView.findViewById(R.id.keyText);
            valueView = itemView.findViewById(R.id.valueText);

            TextView keyLabelView = itemView.findViewById(R.id.keyLabelText);
            TextView valueLabelView = itemView.findViewById(R.id.valueLabelText);
            // The labels come from the application's default resources rather than the item view's
            // context.
            Resources resources = CosApplication.getInstance().getDefaultResources();
            keyLabelView.setText(resources.getString(R.string.keyLabel));
            valueLabelView.setText(resources.getString(R.string.valueLabel));
        }

        public void bind(KeyValueItem item) {
            // bind the key and value
            keyView.setText(item.key);
            valueView.setText(item.value);
        }
    }

    static class ItemAdapter extends HeaderFooterAdapter<KeyValueItem> {
        @Override
        protected int getItemLayout(int viewType) {
            return R.layout.key_value_item_layout;
        }

        @Override
        protected void bindItem(RecyclerView.ViewHolder holder, KeyValueItem item, int position) {
            ItemViewHolder ivHolder = (ItemViewHolder) holder;
            ivHolder.bind(item);
        }

        @Override
        protected void bindPayload(RecyclerView.ViewHolder holder, KeyValueItem item, List<Object> payloads, int position) {
            // Payload updates rebind the whole item, the same as a full bind.
            ItemViewHolder ivHolder = (ItemViewHolder) holder;
            ivHolder.bind(item);
        }

        @Override
        protected RecyclerView.ViewHolder createItemViewHolder(View view, int viewType) {
            return new ItemViewHolder(view);
        }
    }
}
