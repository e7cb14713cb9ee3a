/*
 * Groups FileItems under one representative ListEntry held in the folder field. add() sets that
 * entry while it is null, and replaces it whenever an added entry is marked latest, so the last
 * latest entry wins. Diffing, getName and getCount all read the representative entry, so it must
 * be set before those are called.
 */
package com.qcloud.cos.browse.resource.list;

import com.qcloud.cos.base.coslib.db.bucket.ListEntry;
import com.qcloud.cos.base.ui.util.PathUtils;

import java.util.LinkedList;
import java.util.List;

public class FolderItem extends BaseListItem<FolderItem> {

    public List<FileItem> files;
    // 代表条目：首个加入或标记为 latest 的文件的元数据
    public ListEntry folder;
    public int mode;
    public boolean loaded;
    public boolean hasMore;
    // 命中范围
    public int[] matchRange = new int[]{0, 0};

    public FolderItem(List<FileItem> files, ListEntry folder) {
        this.files = files;
        this.folder = folder;
        this.mode = LEVEL_CHILD;
        this.loaded = true;
        this.expanded = false;
        this.hasMore = true;
    }

    @Override
    public boolean isPlaceholder() {
        // A missing representative entry, or one that is itself a folder, makes this a
        // placeholder, which BaseListItem then also reports as disabled.
        return folder == null || folder.isFolder();
    }

    public void add(FileItem file) {
        files.add(file);
        if (this.folder == null || file.file.latest) {
            this.folder = file.file;
        }
    }

    @Override
    public Object payload(FolderItem o) {
        return null;
    }

    @Override
    public boolean areContentsTheSame(FolderItem o) {
        if (o == null) return false;
        // Two groups compare as equal when their file counts match, even if the grouped files
        // themselves differ.
        return this.expanded == o.expanded
                && this.loaded == o.loaded
                && this.mode == o.mode
                && this.selected == o.selected
                && this.folder.key.equals(o.folder.key)
                && this.folder.etag != null && this.folder.etag.equals(o.folder.etag)
                && this.files.size() == o.files.size();
    }

    @Override
    public boolean areItemsTheSame(FolderItem o) {
        if (o == null) return false;
        return this.folder.key.equals(o.folder.key);
    }

    @Override
    public boolean canSelect() {
        return true;
    }

    public int getCount() {
        // A folder entry counts as one; otherwise the count is the number of grouped files.
        return folder.isFolder() ? 1 : files.size();
    }

    public String getName() {
        String name = PathUtils.getFileName(folder.key);
        // For a folder key, the last character of the name (its trailing separator) is removed.
        return folder.isFolder() ? name.substring(0, name.length() - 1) : name;
    }

    public FolderItem() {
        this(new LinkedList<FileItem>(), null);
    }
}
