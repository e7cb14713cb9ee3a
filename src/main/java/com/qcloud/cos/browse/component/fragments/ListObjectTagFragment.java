/*
 * List of object tags built on ListFragment. Tapping the empty view opens EditTagFragment to add a
 * tag, using request 20001; editing an item opens it with that tag, using request 20000.
 * onActivityResult appends the new tag or replaces pendingTag with the edited one. Confirming a
 * selection returns the selected tags to the caller as a "content" parcelable list with RESULT_OK.
 * ObjectTag is parcelable so it can travel in bundles and intents, and its item identity is its
 * key.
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

public class ListObjectTagFragment extends ListFragment<ListObjectTagFragment.ObjectTag> {
    /**
     * Set in openEditTag and used as the entry to replace when a 20000 result arrives.
     */
    private ObjectTag pendingTag;

    private void onAddClick(View view) {
        // Ten is the limit: at 10 or more items a toast appears and no editor opens, while at 9
        // the editor opens.
        if (getAdapter().getDataSize() >= 10) {
            CosApplication cosApplication = CosApplication.getInstance();
            cosApplication.showToastText(cosApplication.getResources().getString(R.string.tag_limit_reached));
            return;
        }

        openEditTagForAdd();
    }

    private void openEditTagForAdd() {
        // No arguments are passed, so the editor opens with empty fields.
        FragmentContainerActivity.startFromFragment(ListObjectTagFragment.this, EditTagFragment.class,
                null, 20001);
    }

    private void openEditTag(ObjectTag objectTag) {
        Bundle argument = new Bundle();
        if (objectTag != null) {
            // With a null tag the bundle stays empty and pendingTag becomes null, so any edit
            // result is then dropped.
            argument.putParcelable("content", objectTag);
        }
        pendingTag = objectTag;
        FragmentContainerActivity.startFromFragmentWithArgs(ListObjectTagFragment.this, EditTagFragment.class,
                null, argument, 20000);
    }

    @Override
    protected void onSelectionConfirmed(ArrayList<? extends ObjectTag> selection) {
        Intent result = new Intent();
        // The selected tags go back under "content", which works because ObjectTag is Parcelable.
        result.putParcelableArrayListExtra("content", selection);
        Activity activity = getActivity();
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

    @Override
    protected void onItemEdit(ObjectTag item) {
        openEditTag(item);
    }

    @Override
    protected HeaderFooterAdapter<ObjectTag> createAdapter() {
        return new ObjectTagAdapter();
    }

    @Override
    protected boolean isPopupEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request codes match the ones used in openEditTagForAdd (20001) and openEditTag
        // (20000).
        if (requestCode == 20001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String key = data.getStringExtra("key");
                String value = data.getStringExtra("value");
                // A result with an empty key or value is dropped, whatever the editor returned.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    addItem(new ObjectTag(key, value));
                }
            }
        } else if (requestCode == 20000) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String key = data.getStringExtra("key");
                String value = data.getStringExtra("value");

                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    // Without a pending tag there is no entry to replace, so the edited result is
                    // ignored.
                    if (pendingTag != null) {
                        replaceItem(pendingTag, new ObjectTag(key, value));
                    }
                }
            }
        }
    }

    @Override
    protected View createEmptyView() {
        // The empty view doubles as the add button, passing through the tag limit check.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_add_tag_empty, null);
        view.setOnClickListener(v -> onAddClick(v));
        return view;
    }

    /**
     * Two tags with the same key count as the same item, and count as equal content only when both
     * key and value match. Both checks require this tag's key, and for content its value, to be
     * non-null.
     */
    public static class ObjectTag implements DiffableItem<ObjectTag>, Parcelable {

        public String key;
        public String value;

        public ObjectTag(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean areItemsTheSame(ObjectTag item) {
            if (item == null) {
                return false;
            }
            return key.equals(item.key);
        }

        @Override
        public boolean areContentsTheSame(ObjectTag item) {
            if (item == null) {
                return false;
            }
            return key.equals(item.key) && value.equals(item.value);
        }

        @Override
        public Object payload(ObjectTag that) {
            // No partial-change payload is produced. The adapter's bindPayload rebinds the whole
            // item anyway.
            return null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The key is written before the value, and the Parcel constructor must read them back
            // in that same order.
            dest.writeString(this.key);
            dest.writeString(this.value);
        }

        protected ObjectTag(Parcel in) {
            this.key = in.readString();
            this.value = in.readString();
        }

        /**
         * Used by getParcelable and by parcelable array-list extras to rebuild tags from a Parcel.
         */
        public static final Creator<ObjectTag> CREATOR = new Creator<ObjectTag>() {
            @Override
            public ObjectTag createFromParcel(Parcel source) {
                return new ObjectTag(source);
            }

            @Override
            public ObjectTag[] newArray(int size) {
                return new ObjectTag[size];
            }
        };
    }

    static class ObjectTagViewHolder extends RecyclerView.ViewHolder {
        private TextView keyView;
        private TextView valueView;

        public ObjectTagViewHolder(View itemView) {
            super(itemView);

            keyView = itemView.findViewById(R.id.tag_key_text);
            valueView = itemView.findViewById(R.id.tag_value_text);
            TextView keyName = itemView.findViewById(R.id.tag_key_name);
            TextView valueName = itemView.findViewById(R.id.tag_value_name);

            // The label texts are set once per holder from the default resources; bind only
            // changes the key and value texts.
            Resources resources = CosApplication.getInstance().getDefaultResources();
            keyName.setText(resources.getString(R.string.tag_key_label));
            valueName.setText(resources.getString(R.string.tag_value_label));
        }

        public void bind(ObjectTag objectTag) {
            keyView.setText(objectTag.key);
            valueView.setText(objectTag.value);
        }
    }

    /**
     * Every item uses the same layout and holder. Payload updates ignore the payload list and do a
     * full bind.
     */
    static class ObjectTagAdapter extends HeaderFooterAdapter<ObjectTag> {

        @Override
        protected int getItemLayout(int ind) {
            return R.layout.item_object_tag;
        }

        @Override
        protected void bindItem(RecyclerView.ViewHolder viewHolder, ObjectTag item, int itemInd) {
            ObjectTagViewHolder holder = (ObjectTagViewHolder) viewHolder;
            holder.bind(item);
        }

        @Override
        protected void bindPayload(RecyclerView.ViewHolder viewHolder, ObjectTag item, List<Object> payloads,
                                   int ind) {
            ObjectTagViewHolder holder = (ObjectTagViewHolder) viewHolder;
            holder.bind(item);
        }

        @Override
        protected RecyclerView.ViewHolder createItemViewHolder(View view, int viewType) {
            return new ObjectTagViewHolder(view);
        }
    }

}
