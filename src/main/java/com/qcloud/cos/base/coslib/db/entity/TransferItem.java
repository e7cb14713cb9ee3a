/*
 * Serves as the common base for upload and download rows. It holds the remote path parts, a local
 * path or content uri, size and progress, an integer state and a start time, plus the flags used
 * for multi-select. It implements DiffableItem for list diffs and MultiSelectItem for editing,
 * while subclasses supply the texts, the group key and the display name. States -1, 0 and 6 count
 * as pending. getStateCategory also puts state 1 in the first category. getLocalPath resolves a
 * content uri on demand and caches the result in localPath.
 */
package com.qcloud.cos.base.coslib.db.entity;

import android.net.Uri;
import android.text.TextUtils;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.ui.list.DiffableItem;
import com.qcloud.cos.base.ui.ui.list.MultiSelectList;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.base.ui.util.UriUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public abstract class TransferItem implements DiffableItem<TransferItem>, MultiSelectList.MultiSelectItem, Cloneable {
    public String fullPath;
    public String name;
    public String parentPath;
    public String path;
    public String localPath;
    public String uri;
    public long size;
    public long progress;
    public long lastUpdate;
    public int state;
    public long startTime;

    public String extra;
    public String fileId;
    public String mimeType;
    public String tag;

    /**
     * The full constructor always assigns this field, so this initializer is overwritten.
     */
    public boolean encrypted = false;
    public String summary;
    public boolean hidden;

    public String displayName;
    public boolean selected = false;
    public boolean checked = false;

    /**
     * Leaves progress, lastUpdate and state at 0 and mimeType at "".
     */
    public TransferItem(String fullPath,
                        String name,
                        String parentPath,
                        String path,
                        String localPath,
                        String uri,
                        long size,
                        long startTime,
                        String extra,
                        String fileId) {
        this(fullPath, name, parentPath, path, localPath, uri, size, startTime, 0, 0, 0, extra, fileId, "", false);
    }

    /**
     * Like the ten-argument form, but extra and fileId are also "".
     */
    public TransferItem(String fullPath,
                        String name,
                        String parentPath,
                        String path,
                        String localPath,
                        String uri,
                        long size,
                        long startTime) {
        this(fullPath, name, parentPath, path, localPath, uri, size, startTime, 0, 0, 0, "", "", "", false);
    }

    /**
     * The String field tag is not set and stays null.
     */
    public TransferItem(String fullPath,
                        String name,
                        String parentPath,
                        String path,
                        String fullLocalPath,
                        String uri,
                        long size,
                        long startTime,
                        long progress,
                        long lastUpdate,
                        int state,
                        String extra,
                        String fileId,
                        String mimeType,
                        boolean encrypted) {
        this.fullPath = fullPath;
        this.name = name;
        this.parentPath = parentPath;
        this.path = path;
        this.localPath = fullLocalPath;
        this.size = size;
        this.startTime = startTime;
        this.progress = progress;
        this.lastUpdate = lastUpdate;
        this.state = state;
        this.extra = extra;
        this.fileId = fileId;
        this.uri = uri;
        this.mimeType = mimeType;
        this.encrypted = encrypted;
        // displayName is worked out once from path, so changing path later does not update it.
        this.displayName = PathUtils.getFileName(this.path);
        this.summary = "";
        this.hidden = false;
        this.selected = false;
        this.checked = false;
    }

    public abstract String getStatusText();

    public abstract String getActionText();

    public abstract String getGroupKey();

    public abstract String getDisplayName();

    /**
     * A new list is built on every call, so callers may change it. It holds the same three states
     * that isPending tests.
     */
    public static List<Integer> getActiveStates() {
        List<Integer> possible = new LinkedList<>();
        possible.add(-1);
        possible.add(0);
        possible.add(6);
        return possible;
    }

    public boolean isPending() {
        return state == -1 || state == 0 || state == 6;
    }

    @Override
    public boolean areItemsTheSame(TransferItem newItem) {
        if (newItem == null) {
            return false;
        }
        // This base rule matches on start time plus display name. DownloadItem overrides it with
        // path and UploadItem with uri.
        return newItem.startTime == startTime && newItem.displayName.equals(displayName);
    }

    @Override
    public boolean areContentsTheSame(TransferItem member) {
        if (member == null) {
            return false;
        }
        boolean equals =
                displayName.equals(member.displayName)
                        && progress == member.progress
                        && size == member.size
                        && state == member.state
                        && hidden == member.hidden
                        && isChecked() == member.isChecked()
                        && isSelected() == member.isSelected();
        // If both tags are null, they are not checked. If exactly one is null, the items differ.
        // If both are set, they must be equal, so "a" and "a" pass while "a" and null return
        // false.
        if (tag != null || member.tag != null) {
            if (tag == null) {
                return false;
            }
            if (member.tag == null) {
                return false;
            }
            equals = equals && tag.equals(member.tag);
        }
        return equals;
    }

    @Override
    public Object payload(TransferItem oldMember) {
        // A non-null payload is returned for every pair, so a changed row always carries a
        // payload.
        return 1;
    }

    // 0: in progress, 1: states 2 and 3, 2: all other states
    public int getStateCategory() {
        // For example, state 4 or -2 falls to the default and gives 2, while state 1 gives 0.
        switch (state) {
            case -1:
            case 0:
            case 1:
            case 6:
                return 0;
            case 2:
            case 3:
                return 1;
            default:
                return 2;
        }
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setEditing(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public Object copy() {
        try {
            // A plain Object.clone makes a shallow copy, so task and detail references are shared.
            // Because the class is Cloneable, the catch branch's null return should not occur.
            return clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "[name = %s, start time = %d, size = %d, progress = %d, state = %d]", displayName, startTime, size, progress, state);
    }

    public int compareWith(TransferItem o) {
        if (o == null) {
            // A null argument sorts after this item.
            return 1;
        }

        int category1 = state;
        int category2 = o.state;

        // states 1 and 6 sort together with state 0
        if (category1 == 1 || category1 == 6) {
            category1 = 0;
        }

        if (category2 == 1 || category2 == 6) {
            category2 = 0;
        }

        if (category1 == category2) {
            // Within the same group, the newer start time comes first: a start time of 200 against
            // 100 gives -1, so this item goes first.
            return Long.compare(o.startTime, startTime);
        }

        // Apart from 1 and 6, states are compared by their raw values, so -1 sorts before 0 and 2
        // before 3, unlike getStateCategory, which merges 2 and 3.
        return Integer.compare(category1, category2);
    }

    /**
     * A non-empty localPath is returned as it is. Otherwise the uri is resolved to a file path and
     * the result is stored in localPath, so this getter changes state. If neither gives a path, it
     * returns "".
     */
    public String getLocalPath() {
        if (!TextUtils.isEmpty(localPath)) {
            return localPath;
        }

        if (!TextUtils.isEmpty(uri)) {
            String absTempPath = UriUtils.getPath(CosApplication.getInstance(), Uri.parse(uri));
            if (!TextUtils.isEmpty(absTempPath)) {
                localPath = absTempPath;
                return localPath;
            }
        }

        return "";
    }
}
