/*
 * Lets the user walk local folders and pick one, starting at the intent's location extra or else
 * the configured download folder. A FileTreeNavigator does the loading and publishes each
 * directory through LiveData. The observer then redraws the list, path, title and empty hint, and
 * restores a saved scroll position. Tapping a folder navigates into it, while toolbar back and
 * system back navigate up. Confirm returns the current path in the location extra with RESULT_OK,
 * cancel returns RESULT_CANCELED, and a load error closes the screen.
 */
package com.qcloud.cos.base.coslib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bucket.ComponentHolder;

import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.ui.list.filetree.DirectoryNode;
import com.qcloud.cos.base.ui.ui.list.filetree.FileTreeNavigator;
import com.qcloud.cos.base.ui.ui.list.filetree.PathNode;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.base.ui.util.ScreenUtils;
import com.qcloud.cos.base.ui.util.ViewUtils;

import com.qcloud.cos.base.ui.R;

/**
 * 用于管理本地文件的界面表现
 */
public class BrowseLocalFileActivity extends AppCompatActivity {

    private SimpleToolbar toolbar;
    private TextView pathView;
    private RecyclerView recyclerView;
    private TextView confirmButton;
    private TextView cancelButton;
    private TextView emptyView;
    /**
     * Path of the last loaded directory, returned to the caller on confirm.
     */
    private String currentLocation;

    private LinearLayoutManager layoutManager;


    private FileAdapter adapter;
    private FileTreeNavigator<Object> browser;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_local_file);
        ScreenUtils.applyTranslucentStatus(this);
        toolbar = findViewById(R.id.toolbar);
        pathView = findViewById(R.id.tv_path);
        recyclerView = findViewById(R.id.recycler_view);
        confirmButton = findViewById(R.id.tv_confirm);
        cancelButton = findViewById(R.id.tv_cancel);
        emptyView = findViewById(R.id.tv_empty);
        setupViews();
    }

    private void setupViews() {
        currentLocation = getIntent().getStringExtra("location");
        if (TextUtils.isEmpty(currentLocation)) {
            currentLocation = ComponentHolder.getInstance().getConfig().getDownloadFolder();
        }
        browser = new FileTreeNavigator<>(currentLocation);
        pathView.setText(getResources().getString(R.string.location_format, currentLocation));
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FileAdapter();
        recyclerView.setAdapter(adapter);

        // Tied to this activity's lifecycle, so updates arrive only while it is started and stop
        // once it is destroyed.
        browser.getState().observe(this, new Observer<Resource<DirectoryNode<Object>>>() {
            @Override
            public void onChanged(Resource<DirectoryNode<Object>> dir) {
                if(dir == null){
                    return;
                }
                if (dir.status == Resource.ResourceStatus.SUCCESS) {
                    DirectoryNode<Object> node = dir.data;
                    // The full path is the parent path string joined directly to the name; no
                    // separator is added here.
                    currentLocation = node.getPath().concat(node.getName());
                    adapter.setData(node);
                    pathView.setText(currentLocation);
                    toolbar.setTitle(node.getName());
                    ViewUtils.setVisible(emptyView, node.getChildren().isEmpty());
                    DirectoryNode.Paging paging = node.getPaging();
                    // When paging is set, the item at position getLimit is scrolled to sit
                    // getOffset pixels from the top of the list.
                    if (paging != null) {
                        layoutManager.scrollToPositionWithOffset(paging.getLimit(), paging.getOffset());
                    }
                }
                if (dir.status == Resource.ResourceStatus.ERROR) {
                    // Any load error ends the activity without setting a result, so the caller
                    // sees RESULT_CANCELED.
                    finish();
                }
            }
        });

        // Triggers the first load; the result arrives through the observer above.
        browser.loadDirectory(null);

        toolbar.setOnBackClickListener(new SimpleToolbar.OnBackClickListener() {
            @Override
            public void onBack() {
                browser.navigateUp();
            }
        });
        confirmButton.setOnClickListener(this::onConfirmClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
        adapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(PathNode node) {
                // Only directories respond to a tap; tapping a file does nothing.
                if (node instanceof DirectoryNode) {
                    DirectoryNode<Object> dir = (DirectoryNode<Object>) node;
                    View topView = layoutManager.getChildAt(0);
                    // Captures the pixel top and adapter position of the first visible row, which
                    // are both 0 when the list is empty, and hands them to navigateInto.
                    int top = 0, limit = 0;
                    if (topView != null) {
                        top = topView.getTop();
                        limit = layoutManager.getPosition(topView);
                    }
                    browser.navigateInto(dir, new DirectoryNode.Paging(top, limit));
                }
            }
        });
    }

    private void onConfirmClicked(View v) {
        Intent intent = new Intent();
        intent.putExtra("location", currentLocation);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onCancelClicked(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Skips super, so system back only calls navigateUp and does not close the activity itself.
     */
    @Override
    public void onBackPressed() {
        browser.navigateUp();
    }

    interface ItemClickListener {
        void onItemClick(PathNode node);
    }

    /**
     * Holds one row. The click lambda reads clickListener at tap time, so setting the listener
     * after bind still works.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private ItemClickListener clickListener;

        public ItemViewHolder(View root) {
            super(root);
            nameView = root.findViewById(R.id.tv_name);
        }

        private void notifyClick(PathNode item, View view) {
            if (clickListener != null) {
                clickListener.onItemClick(item);
            }
        }

        public void bind(PathNode item) {
            nameView.setText(item.getName());
            // A new lambda on every bind replaces the previous one, so a recycled row reports its
            // current node.
            itemView.setOnClickListener((view) -> notifyClick(item, view));
        }

        public void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }

    /**
     * Lists the children of one DirectoryNode; setData swaps the node and redraws every row.
     */
    static class FileAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        private DirectoryNode<Object> model;
        private ItemClickListener clickListener;

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_file, parent, false);
            return new ItemViewHolder(root);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // Guards against a position past the end of the children list; such a row keeps its
            // old text but still gets the listener.
            if (model != null && model.getChildren() != null && model.getChildren().size() > position) {
                holder.bind((PathNode) model.getChildren().get(position));
            }
            holder.setClickListener(clickListener);
        }

        @Override
        public int getItemCount() {
            // Reports zero rows until the first setData call.
            return model == null ? 0 : model.getChildren().size();
        }

        public void setData(DirectoryNode<Object> fileNode) {
            this.model = fileNode;
            notifyDataSetChanged();
        }

        public void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }
}
