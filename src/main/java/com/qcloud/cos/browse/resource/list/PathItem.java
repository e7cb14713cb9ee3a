/*
 * Represents either a search keyword row or a row backed by a stored CosObject, with depth,
 * stickiness, recursion and deletion flags. Keyword rows are always placeholders, never match any
 * row in diffing, and compare as equal in ordering. Object rows use the entry's path as their
 * identity. from() builds a root row for folders and a child row for files.
 */
package com.qcloud.cos.browse.resource.list;

import android.text.TextUtils;

import com.qcloud.cos.base.coslib.db.bucket.CosObject;
import com.qcloud.cos.base.ui.util.FileTypes;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.browse.R;

public class PathItem extends BaseListItem<PathItem> {

    // 存储元数据
    public CosObject entry;
    public int depth;
    public boolean root;
    public boolean recursive;
    public String keyword;
    public boolean sticky;
    // 命中范围
    public int[] matchRange = new int[]{0, 0};
    public boolean deletable;

    /**
     * Keyword rows leave entry null. Each method checks the keyword first, so entry is never
     * dereferenced for these rows.
     */
    public PathItem(String keyword) {
        this.keyword = keyword;
    }

    public static PathItem ofKeyword(String keyword) {
        return new PathItem(keyword);
    }

    public static PathItem from(CosObject cosObject) {
        return cosObject.isFolder()
                ? forRoot(cosObject)
                : forChild(cosObject);
    }

    public static PathItem forRoot(CosObject cosObject) {
        // Folders get depth 0 and a disabled checkbox, and are neither recursive nor deletable.
        return new PathItem(cosObject, LEVEL_ROOT, false, R.drawable.checkbox_disabled,
                R.color.ICON, false, true, true, false, false);
    }

    public static PathItem forChild(CosObject cosObject) {
        // Files get depth 1 and an unchecked checkbox, and are both recursive and deletable.
        return new PathItem(cosObject, LEVEL_CHILD, false, R.drawable.checkbox_unchecked,
                R.color.ICON, false, true, true, true, true);
    }

    public PathItem(CosObject entry, int depth, boolean expanded, int viewType,
                    int iconRes, boolean selected, boolean sticky, boolean root,
                    boolean recursive, boolean deletable) {
        this.entry = entry;
        this.depth = depth;
        this.expanded = expanded;
        this.viewType = viewType;
        this.iconRes = iconRes;
        this.selected = selected;
        this.sticky = sticky;
        this.root = root;
        this.recursive = recursive;
        this.deletable = deletable;
    }

    @Override
    public boolean isPlaceholder() {
        if (!TextUtils.isEmpty(keyword)) {
            return true;
        }
        return entry.isFolder();
    }

    @Override
    public Object payload(PathItem o) {
        return null;
    }

    @Override
    public boolean areContentsTheSame(PathItem o) {
        if (o == null) return false;
        // A keyword on either side reports changed contents, so search rows always rebind.
        if (!TextUtils.isEmpty(keyword) || !TextUtils.isEmpty(o.keyword)) return false;
        // Compares the entry's own selected flag as well as the item's. A null lastModified counts
        // as changed, even against itself.
        return this.expanded == o.expanded
                && this.depth == o.depth
                && this.viewType == o.viewType
                && this.sticky == o.sticky
                && this.selected == o.selected
                && this.root == o.root
                && this.recursive == o.recursive
                && this.deletable == o.deletable
                && this.entry.path.equals(o.entry.path)
                && this.entry.lastModified != null && this.entry.lastModified.equals(o.entry.lastModified)
                && this.entry.storageClass.equals(o.entry.storageClass)
                && this.entry.selected == o.entry.selected;
    }

    @Override
    public boolean areItemsTheSame(PathItem o) {
        if (o == null) return false;
        if (!TextUtils.isEmpty(keyword) || !TextUtils.isEmpty(o.keyword)) return false;
        return this.entry.path.equals(o.entry.path);
    }

    public int compareTo(PathItem item) {
        if (item == null) return -1;
        // Folders sort before files. Two keyword rows, two folders or two files compare as equal,
        // and a null argument sorts after this item.
        if (!TextUtils.isEmpty(keyword) || !TextUtils.isEmpty(item.keyword)) return 0;
        // 目录排在文件前面
        if (this.entry.isFolder() && item.entry.isFolder()) return 0;
        if (this.entry.isFolder()) return -1;
        if (item.entry.isFolder()) return 1;
        return 0;
    }

    public String getDisplayName() {
        // Derives the type name from the path's extension.
        return FileTypes.getFileTypeName(PathUtils.getExtension(this.entry.path));
    }

    public String getLabel() {
        if (!TextUtils.isEmpty(keyword)) return keyword;
        String fileName = PathUtils.getFileName(this.entry.path);
        return this.entry.isFolder() ? fileName.substring(0, fileName.length() - 1) : fileName;
    }
}
