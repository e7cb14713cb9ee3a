/*
 * Shows a versioned listing as folder rows, with one FolderItem per key that holds every version
 * of that key as a FileItem. buildListState groups the response entries and wraps them in a
 * success, truncated, loading or error state. cosPath comes from initBucketPath and repository
 * from initRepository; both must be set before grouping with a search keyword or calling any
 * operation, since each operation targets cosPath's region and bucket. collectSelectedKeys
 * flattens the selected groups into parallel key and version id lists for deleteItems.
 */
package com.qcloud.cos.browse.resource.listing;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.coslib.api.result.BatchOperationResult;
import com.qcloud.cos.base.coslib.db.bucket.ListEntry;
import com.qcloud.cos.base.coslib.db.bucket.VersionListing;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.resource.ListResult;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.browse.di.AppComponentHolder;
import com.qcloud.cos.browse.resource.list.FileItem;
import com.qcloud.cos.browse.resource.list.FolderItem;
import com.qcloud.cos.browse.resource.repository.ObjectRepository;

import app.cos.lib.core.BrowserEndpoint;
import f.d.a.a.l.util.FileIconUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 主要展示带有目录结构的文件列表
 */
public abstract class FolderListViewModel extends SearchableListViewModel<FolderItem, VersionListing> {
    /**
     * Set only by initBucketPath. It holds the region, bucket and prefix being shown.
     */
    protected BrowserEndpoint cosPath;
    protected ObjectRepository repository;

    /**
     * Sorts the caller's list in place and rewrites each entry's latest flag, so the response's
     * own entries are changed. For example, entries [a.txt v2, dir/, a.txt v1 (latest)] become
     * groups [dir/] and [a.txt: v1, v2].
     */
    private List<FolderItem> groupEntries(List<ListEntry> entries) {
        List<FolderItem> grouped = new LinkedList<>();
        if (entries == null) {
            return grouped;
        }
        // Folders sort before files, then by key ascending, and equal keys latest version first. The
        // grouping loop below depends on equal keys being adjacent.
        Collections.sort(entries, new Comparator<ListEntry>() {
            @Override
            public int compare(ListEntry o1, ListEntry o2) {
                if (o1.isFolder() && !o2.isFolder()) {
                    return -1;
                } else if (!o1.isFolder() && o2.isFolder()) {
                    return 1;
                }
                int keyCompare = o1.key.compareTo(o2.key);
                if (keyCompare == 0) {
                    return Boolean.compare(o2.latest, o1.latest);
                }
                return keyCompare;
            }
        });
        // lastKey starts empty, so the first entry with a non-empty key opens a new group. This
        // placeholder item is never added to the result.
        FolderItem current = new FolderItem();
        String lastKey = "";
        for (ListEntry entry : entries) {
            if (!lastKey.equals(entry.key)) {
                current = new FolderItem();
                grouped.add(current);
                lastKey = entry.key;
            }
            // Marks the shared entry itself. Only the first entry of each key group, the one with
            // the server's latest flag, gets latest = true.
            entry.latest = current.files.isEmpty();
            current.add(new FileItem(entry));
        }
        for (FolderItem item : grouped) {
            // Folders get the icon for "/". Files get the icon for the extension of their key and
            // are marked as having more versions to show.
            String name = item.folder.isFolder() ? "/" : PathUtils.getExtension(item.folder.key);
            item.mode = FileIconUtils.getIconResId(CosApplication.getInstance(), name);
            item.hasMore = !item.folder.isFolder();
            // Highlighting is relative to cosPath.prefix and only runs when a search keyword is
            // set, so cosPath must be set before a search.
            if (!TextUtils.isEmpty(getSearchKeyword())) {
                item.matchRange = highlightRange(cosPath.prefix, item.folder.key, getSearchKeyword());
            }
        }
        return grouped;
    }
    @Override
    public boolean hasMore() {
        // True only when the last stored listing in data was marked truncated.
        return data != null && data.truncated;
    }

    /**
     * Groups are built whenever data is present, even while loading or on error. SUCCESS with
     * truncated data gives a truncated state, LOADING gives a loading state, and any other status
     * gives an error with the response message.
     */
    protected ListResult<FolderItem> buildListState(Resource<VersionListing> listVersionResponse) {
        List<FolderItem> items = new LinkedList<>();
        if (listVersionResponse.data != null) {
            items = groupEntries(listVersionResponse.data.entries);
        }
        if (listVersionResponse.status == Resource.ResourceStatus.SUCCESS) {
            if (listVersionResponse.data != null && listVersionResponse.data.truncated) {
                return ListResult.truncated(items);
            }
            return ListResult.success(items);
        }
        if (listVersionResponse.status == Resource.ResourceStatus.LOADING) {
            return ListResult.loading(items);
        }
        return ListResult.error(items, listVersionResponse.message);
    }

    @Override
    public void initRepository() {
        repository = AppComponentHolder.get().getObjectRepository();
    }

    @Override
    public void initBucketPath(String region, String bucket, String prefix, String userId,
                                             String appId, String delimiter, boolean isRecursive) {
        // Only region, bucket and prefix are kept. The other parameters are ignored here.
        cosPath = new BrowserEndpoint(region, bucket, prefix);
    }

    public LiveData<Resource<String>> getObjectUrl(String path, String versionId) {
        // A non-null versionId targets one specific version of path within the current bucket.
        return repository.getPreSignedUrl(cosPath.region, cosPath.bucket, path, versionId);
    }

    public LiveData<BatchOperationResult> batchCopy(COSUri source, BrowserEndpoint destination, boolean withSystemProxy) {
        return repository.copyObjects(Collections.singletonList(source), destination, null, withSystemProxy);
    }

    public LiveData<Resource<Boolean>> createFolder(String name) {
        // The new key is the current prefix followed directly by name, so the prefix must end in
        // its separator.
        return repository.createFolder(getBucketPath().region, getBucketPath().bucket, getBucketPath().prefix,
                getBucketPath().prefix.concat(name));
    }

    public LiveData<Resource<Boolean>> renameItem(String newKey) {
        // Renames the folder at the current prefix to newKey.
        return repository.renameFolder(cosPath.region, cosPath.bucket, cosPath.prefix, newKey);
    }

    public LiveData<Resource<Boolean>> moveItem(String source, String destination) {
        return repository.moveObject(cosPath.region, cosPath.bucket, source, destination);
    }

    public LiveData<BatchOperationResult> deleteItems(List<String> deletedKeys, List<String> deletedVersionIds) {
        // The two lists are paired by index, matching the output of collectSelectedKeys.
        return repository.deleteObjects(cosPath.region, cosPath.bucket, deletedKeys, deletedVersionIds);
    }

    public void updateEntry(ListEntry entry) {
        repository.updateEntry(entry);
    }

    public BrowserEndpoint getBucketPath() {
        return cosPath;
    }

    // build two lists: one for keys, another for version id
    public List<List<String>> collectSelectedKeys(List<FolderItem> selected) {
        // Index 0 holds keys and index 1 holds version ids, always the same length. For example,
        // one selected group with two selectable versions of a.txt gives [[a.txt, a.txt], [v1,
        // v2]]. Versions whose canSelect is false are skipped in both lists.
        LinkedList<String> keys = new LinkedList<>();
        LinkedList<String> versionIds = new LinkedList<>();
        List<List<String>> result = new LinkedList<>();
        result.add(keys);
        result.add(versionIds);
        for (FolderItem item : selected) {
            for (FileItem fileItem : item.files) {
                if (fileItem.canSelect()) {
                    keys.add(fileItem.file.key);
                    versionIds.add(fileItem.file.versionId);
                }
            }
        }
        return result;
    }

    public LiveData<BatchOperationResult> batchRestore(COSUri src, BrowserEndpoint destination, boolean sourceSystem) {
        // Wraps the one URI in an immutable single-element list for the repository's batch move.
        return repository.moveObjects(Collections.singletonList(src), destination, null, sourceSystem);
    }
}
