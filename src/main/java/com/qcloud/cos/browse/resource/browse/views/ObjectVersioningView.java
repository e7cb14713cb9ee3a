/*
 * Renders one versioned entry as a row with icon, highlighted name, time and expand arrow, plus a
 * nested RecyclerView of its versions fed through ItemStatusAdapter. setObject binds an item, and
 * the expand button reruns it after a toggle, so the item's loaded flag is the shared state that
 * decides whether versions are listed. Row, version and detail taps go to one
 * VersioningClickListener together with the bound item.
 */
package com.qcloud.cos.browse.resource.browse.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.util.ViewUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.resource.adapter.ItemStatusAdapter;
import com.qcloud.cos.browse.resource.highlight.PathHighlighter;
import com.qcloud.cos.browse.resource.list.FileItem;
import com.qcloud.cos.browse.resource.list.FolderItem;
import f.d.a.a.l.util.FileIconUtils;
import f.d.a.a.l.util.TimeUtils;

import java.text.ParseException;
import java.util.LinkedList;

public class ObjectVersioningView extends ConstraintLayout {
    private View rootView;
    private ImageView iconView;
    private TextView nameView;
    private TextView timeView;
    private ImageView expandButton;
    private RecyclerView versionList;
    private ItemStatusAdapter versionAdapter;
    private View detailView;

    /**
     * Item last passed to setObject. The expand handler reads and changes it, so setObject must
     * run before the button can be tapped.
     */
    private FolderItem currentObject;

    /**
     * Optional receiver of all taps. Each forwarding point checks for null, so clicks are dropped
     * when no listener is set.
     */
    private VersioningClickListener clickListener;

    public ObjectVersioningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_object_versioning, this, true);
        iconView = rootView.findViewById(R.id.objectIcon);
        nameView = rootView.findViewById(R.id.objectName);
        timeView = rootView.findViewById(R.id.objectTime);
        expandButton = rootView.findViewById(R.id.expandButton);
        versionList = rootView.findViewById(R.id.versionList);
        detailView = rootView.findViewById(R.id.objectDetail);

        versionList.setLayoutManager(new LinearLayoutManager(context));
        versionAdapter = new ItemStatusAdapter();
        versionList.setAdapter(versionAdapter);

        expandButton.setOnClickListener(this::onExpandClick);
    }

    /**
     * Folders are not expanded in place: the tap is forwarded as onVersionClick with a null
     * version. For other entries the loaded flag is flipped and the whole row is rebound, so
     * setObject picks the arrow and the version list from the new value.
     */
    private void onExpandClick(View v) {
        if (currentObject.folder.isFolder()) {
            if (clickListener != null) {
                clickListener.onVersionClick(currentObject, null);
            }
        } else {
            currentObject.loaded = !currentObject.loaded;
            setObject(currentObject);
        }
    }

    private void onDetailClick(FolderItem item, View v) {
        if (clickListener != null) {
            clickListener.onVersionAction(item, null);
        }
    }

    public void setObject(FolderItem item) {
        Resources resources = CosApplication.getInstance().getDefaultResources();

        currentObject = item;
        if (item.folder.isFolder()) {
            expandButton.setImageDrawable(getResources().getDrawable(R.drawable.folder_arrow));
        } else {
            if (item.loaded) {
                expandButton.setImageDrawable(getResources().getDrawable(R.drawable.expanded_arrow));
            } else {
                expandButton.setImageDrawable(getResources().getDrawable(R.drawable.collapsed_arrow));
            }
        }

        // The icon starts from the drawable resource in mode. For non-folders it is then handed to
        // FileIconUtils with a COS URI built from the versioning entity.
        iconView.setImageDrawable(resources.getDrawable(item.mode));
        if (!item.folder.isFolder()) {
            FileIconUtils.showCosIcon(iconView, COSUri.getInstanceFromObjectVersioningEntity(item.folder));
        }

        CharSequence label = PathHighlighter.buildHighlight(item.folder.key, item.matchRange);
        // buildHighlight marks the matched range of the key. When it returns null, the plain name
        // is shown instead.
        nameView.setText(label == null ? item.getName() : label);

        // On a parse failure only the stack trace is printed, and the time text keeps whatever it
        // held before.
        try {
            timeView.setText(TimeUtils.parseUtc(item.folder.lastModified));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        ViewUtils.setVisible(timeView, item.hasMore);

        // Each version copies the parent's expanded flag. When the parent is not expanded, the
        // versions are clickable and get the versionItem colour as their icon.
        for (FileItem file : item.files) {
            file.expanded = item.expanded;
            file.clickable = !item.expanded;
            if (!item.expanded) {
                file.iconRes = R.color.versionItem;
            }
        }
        // A new listener is installed on every bind, so callbacks report the currently bound item
        // alongside the tapped version.
        versionAdapter.setListener(new ItemStatusAdapter.ItemStatusListener() {
            @Override
            public void onPrimaryAction(FileItem file) {
                if (clickListener != null) {
                    clickListener.onVersionClick(item, file);
                }
            }

            @Override
            public void onSecondaryAction(FileItem file) {
                if (clickListener != null) {
                    clickListener.onVersionAction(item, file);
                }
            }
        });
        detailView.setOnClickListener(v -> onDetailClick(item, v));

        // Versions are listed only for a loaded non-folder entry; otherwise an empty list clears
        // the adapter. For example, loaded=true on a file shows all its files, while the same flag
        // on a folder shows none.
        versionAdapter.setItems(item.loaded && !item.folder.isFolder() ? item.files : new LinkedList<>());
        versionAdapter.notifyDataSetChanged();
    }

    public void setOnObjectVersioningClickListener(VersioningClickListener listener) {
        this.clickListener = listener;
    }

    public interface VersioningClickListener {

        void onVersionClick(FolderItem item, FileItem version);

        void onVersionAction(FolderItem item, FileItem version);
    }
}
