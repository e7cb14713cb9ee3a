/*
 * Wraps one ListEntry as a clickable file row whose diff identity is the entry's key plus its
 * versionId.
 */
package com.qcloud.cos.browse.resource.list;

import com.qcloud.cos.base.coslib.db.bucket.ListEntry;
import com.qcloud.cos.browse.R;

public class FileItem extends BaseListItem<FileItem> {

    public ListEntry file;

    public FileItem(ListEntry file) {
        this.file = file;
        this.expanded = false;
        this.viewType = R.drawable.checkbox_unchecked;
        this.iconRes = R.color.ICON;
        this.clickable = true;
    }

    @Override
    public boolean areContentsTheSame(FileItem o) {
        if (o == null) return false;
        // Contents match only when the expanded flag, viewType, key and versionId all agree and
        // this etag is non-null and equal. A null etag therefore always reports changed contents
        // and the row rebinds.
        return this.expanded == o.expanded
                && this.viewType == o.viewType
                && this.file.key.equals(o.file.key)
                && this.file.versionId.equals(o.file.versionId)
                && this.file.etag != null && this.file.etag.equals(o.file.etag);
    }

    @Override
    public boolean areItemsTheSame(FileItem o) {
        // Unlike areContentsTheSame, this does not check o for null, and key and versionId are
        // dereferenced directly.
        return this.file.key.equals(o.file.key)
                && this.file.versionId.equals(o.file.versionId);
    }

    @Override
    public Object payload(FileItem o) {
        return null;
    }
}
