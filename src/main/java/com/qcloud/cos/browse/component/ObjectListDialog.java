/*
 * Shows a list of buckets taken from CosResource items, marks the chosen one with an icon and
 * reports the choice through OnSelectListener. ObjectListAdapter creates an ObjectViewHolder for
 * each row; a row tap goes from the holder to the adapter's OnItemClickListener and into
 * onItemSelected, which rebuilds every ListItemModel with a new selected flag, hands the new list
 * to the adapter and calls notifySelection. notifySelection tells the dismiss listener, pops the
 * fragment manager's back stack when one is set, and passes the selection on. The refresh and done
 * buttons both call notifySelection directly with the current selection, which falls back to a
 * root-folder entry when none was given.
 */
package com.qcloud.cos.browse.component;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qcloud.cos.base.coslib.db.bucket.CosResource;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.ui.list.DiffableItem;
import com.qcloud.cos.base.ui.ui.list.HeaderFooterAdapter;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;

import java.util.LinkedList;
import java.util.List;

public class ObjectListDialog extends DialogFragment {

    public interface OnSelectListener {
        void onSelect(CosResource selectedObject, boolean region);
    }

    interface OnDismissListener {
        void onDismiss();
    }

    interface OnItemClickListener {
        void onItemClick(CosResource item, View v);
    }

    /**
     * Back stack popped in notifySelection; it is used only when non-null.
     */
    private androidx.fragment.app.FragmentManager fragmentManager;

    /**
     * Current choice, set from outside, by a row tap, or by createDefaultSelection in
     * onCreateView.
     */
    private CosResource selectedObject;
    private OnSelectListener selectListener;
    private OnDismissListener dismissListener;

    private RecyclerView recyclerView;
    private ObjectListAdapter adapter;
    /**
     * Rows are matched by bucket name, so every row with the tapped bucket is marked; the tapped
     * item needs a non-null bucket. Fresh models leave the old list untouched, so old and new rows
     * differ in their selected flag. For example, tapping b in rows a, b gives a unselected and b
     * selected.
     */
    private void onItemSelected(CosResource selectedObject) {
        this.selectedObject = selectedObject;
        LinkedList<ListItemModel> newItems = new LinkedList<>();
        for (ListItemModel m : items) {
            ListItemModel newItem = new ListItemModel(m.item);
            if (selectedObject.bucket.equals(m.item.bucket)) {
                newItem.selected = true;
            } else {
                newItem.selected = false;
            }
            newItems.addLast(newItem);
        }
        adapter.setItems(newItems);
        titleView.setText(selectedObject.bucket);
        items = newItems;
        notifySelection();
    }

    /**
     * Shared end point of a row tap, refresh and done. The dismiss listener and the back-stack pop
     * run before onSelect.
     */
    private void notifySelection() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        if (fragmentManager != null) {
            fragmentManager.popBackStack();
        }
        // The flag tells whether the selection has no region
        if (this.selectListener != null) {
            this.selectListener
                    .onSelect(this.selectedObject, TextUtils.isEmpty(this.selectedObject.region));
        }
    }

    /**
     * List handed to the adapter; onItemSelected replaces it with each rebuilt list.
     */
    private LinkedList<ListItemModel> items;
    private View refreshButton;
    private TextView titleView;

    /**
     * Row model pairing a resource with its selected flag. Identity is the bucket name and content
     * adds the flag, so a change in selection counts as a change to the same row.
     */
    static class ListItemModel implements DiffableItem<ListItemModel> {

        private CosResource item;
        private boolean selected;

        public ListItemModel(CosResource inItem) {
            this.item = inItem;
            this.selected = false;
        }

        @Override
        public boolean areContentsTheSame(ListItemModel newItem) {
            return this.item.bucket.equals(newItem.item.bucket) &&
                    this.selected == newItem.selected;
        }

        @Override
        public boolean areItemsTheSame(ListItemModel newItem) {
            return this.item.bucket.equals(newItem.item.bucket);
        }

        @Override
        public Object payload(ListItemModel newItem) {
            // No partial-update data is offered for a changed row.
            return null;
        }
    }

    /**
     * Holds the name and selected-icon views of one row and forwards taps to the adapter's
     * listener.
     */
    static class ObjectViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private ImageView iconView;
        private OnItemClickListener clickListener;

        public ObjectViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.itemName);
            iconView = itemView.findViewById(R.id.itemSelected);
        }

        /**
         * Passes itemView rather than v; they are the same view here, since the click listener is
         * set on itemView.
         */
        private void onItemClicked(ListItemModel itemModel, View v) {
            if (clickListener != null) {
                clickListener.onItemClick(itemModel.item, this.itemView);
            }
        }

        private void setVisible(View view, boolean visible) {
            if (visible) {
                view.setVisibility(View.VISIBLE);
            } else {
                // GONE, so unselected rows reserve no space for the icon.
                view.setVisibility(View.GONE);
            }
        }

        public void bind(ListItemModel item) {
            nameView.setText(item.item.bucket);
            setVisible(iconView, item.selected);
            // Set again on every bind, so the lambda captures the model this holder now shows.
            this.itemView.setOnClickListener(v -> onItemClicked(item, v));
        }

        public void bindWithPayload(ListItemModel item) {
            // Payload updates simply redo the full bind.
            bind(item);
        }

        public void setClickListener(OnItemClickListener listener) {
            this.clickListener = listener;
        }
    }

    static class ObjectListAdapter
            extends HeaderFooterAdapter<ListItemModel> {

        private OnItemClickListener itemClickListener;

        @Override
        protected int getItemLayout(int viewType) {
            return R.layout.object_item_layout;
        }

        @Override
        protected void bindItem(RecyclerView.ViewHolder viewHolder,
                                ListItemModel item, int position) {
            // The listener is set after bind, which is enough because bind's lambda reads
            // clickListener only when tapped.
            if (viewHolder instanceof ObjectViewHolder) {
                ((ObjectViewHolder) viewHolder).bind(item);
                ((ObjectViewHolder) viewHolder).setClickListener(itemClickListener);
            }
        }

        @Override
        protected void bindPayload(RecyclerView.ViewHolder vh, ListItemModel item, List<Object> payload, int offsetPosition) {
            if (vh instanceof ObjectViewHolder) {
                ((ObjectViewHolder) vh).bindWithPayload(item);
            }
        }

        public void setItemClickListener(OnItemClickListener listener) {
            this.itemClickListener = listener;
        }

        @Override
        protected RecyclerView.ViewHolder createItemViewHolder(View itemView, int viewType) {
            return new ObjectViewHolder(itemView);
        }
    }

    /**
     * Refresh does not reload anything; it sends the current selection again.
     */
    private void onRefreshClicked(View v) {
        this.notifySelection();
    }

    /**
     * Placeholder resource whose bucket is the root-folder text, used when no selection was
     * supplied.
     */
    private CosResource createDefaultSelection() {
        CosResource selection = CosResource.createEmpty();
        selection.bucket =
                CosApplication.getInstance().getResources().getString(R.string.rootFolderText);
        return selection;
    }

    public void setSelectedObject(CosResource selectedObject) {
        this.selectedObject = selectedObject;
    }

    public void setSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedStateBundle) {
        View rootView = inflater.inflate(R.layout.object_list_layout, container, false);
        recyclerView = rootView.findViewById(R.id.itemList);
        adapter = new ObjectListAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        adapter.setItems(items);

        this.refreshButton = rootView.findViewById(R.id.refresh);
        this.titleView = rootView.findViewById(R.id.title);
        this.refreshButton.setOnClickListener(this::onRefreshClicked);
        adapter.setItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(CosResource item, View v) {
                onItemSelected(item);
            }
        });

        // Defaulting happens before the title is set, because that step reads
        // selectedObject.bucket.
        if (this.selectedObject == null) {
            this.selectedObject = createDefaultSelection();
        }

        View confirmButton = rootView.findViewById(R.id.done);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                notifySelection();
            }
        });

        this.titleView.setText(selectedObject.bucket);

        return rootView;
    }
}
