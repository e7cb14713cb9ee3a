/*
 * Rewrites the fragment's arguments in place before the superclass reads them: the file key goes
 * under "rename_key" and "prefix" becomes the key's parent folder. After the superclass sets up
 * its helpers, the file is wrapped as a list item and passed to renameItem.
 */
package com.qcloud.cos.browse.resource.actions;

import android.os.Bundle;

import com.qcloud.cos.base.coslib.db.bucket.CosObject;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.browse.resource.list.PathItem;

/**
 * Renames a file access path of the bucket page: the folder page of the file's folder, opened with
 * the folder page's own rename dialog for that file. The "prefix" argument is the file's path.
 */
public class RenameObjectFragment extends ResourceListFragment2 {
    private String key;

    @Override
    protected void readArguments() {
        Bundle args = getArguments();
        // An access path keeps a leading "/"; object keys have none.
        key = args.getString("rename_key", args.getString("prefix", "").replaceFirst("^/", ""));
        // Storing the key back lets a later call, made after "prefix" already holds the parent,
        // still find the file key. For example, "/a/b.txt" gives the key "a/b.txt" and the prefix
        // "a/".
        args.putString("rename_key", key);
        args.putString("prefix", PathUtils.getParentPath(key));
        super.readArguments();
    }

    @Override
    protected void initHelpers() {
        super.initHelpers();
        Bundle args = getArguments();
        // Uses the key set in readArguments, so readArguments must run before initHelpers.
        renameItem(PathItem.from(CosObject.createFromPath(args.getString("region"),
                args.getString("bucket"), key, "", "", 0L, "")));
    }
}
