/*
 * Abstract base for browsing object entries of a listing L. buildListState turns each response
 * into a sorted PathItem list wrapped in a success, truncated, loading or error state. The other
 * methods forward object operations (copy, move, delete, restore, share, URLs, folders) to
 * ObjectRepository. repository stays null until initRepository runs, so that call must come before
 * any forwarding method. Subclasses supply the current and default paths and the recursion flag,
 * and they can inspect items through onItemsLoaded.
 */
package com.qcloud.cos.browse.resource.listing;

import com.qcloud.cos.browse.R;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.InvokeScfResult;
import com.qcloud.cos.base.coslib.api.result.BatchOperationResult;
import com.qcloud.cos.base.coslib.db.bucket.CosObject;
import com.qcloud.cos.base.coslib.db.bucket.ObjectListing;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.resource.ListResult;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.browse.di.AppComponentHolder;
import com.qcloud.cos.browse.resource.list.PathItem;
import com.qcloud.cos.browse.resource.repository.ObjectRepository;

import app.cos.lib.core.BrowserEndpoint;
import app.bucket.ComponentHolder;
import app.bucket.backup.BackupConfig2;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * @param <L> list response model
 */
public abstract class EntryListViewModel<L extends ObjectListing>
        extends SearchableListViewModel<PathItem, L> {
    /**
     * Set only by initRepository.
     */
    protected ObjectRepository repository;

    /**
     * Builds one URI per item, in input order. An empty input gives an empty list.
     */
    public List<COSUri> toCosUris(List<PathItem> items) {
        List<COSUri> uris = new LinkedList<>();
        for (PathItem item : items) {
            uris.add(COSUri.getInstanceFromObjectEntity(item.entry));
        }
        return uris;
    }

    public abstract BrowserEndpoint getCurrentPath();

    public abstract BrowserEndpoint getDefaultPath();

    /**
     * Collects each entry's path in input order, for key-based repository calls.
     */
    public List<String> toKeys(List<PathItem> items) {
        List<String> keys = new LinkedList<>();
        for (PathItem item : items) {
            keys.add(item.entry.path);
        }
        return keys;
    }

    public List<CosObject> toEntities(List<PathItem> items) {
        List<CosObject> entries = new LinkedList<>();
        for (PathItem item : items) {
            entries.add(item.entry);
        }
        return entries;
    }

    /**
     * Uses the entry's directory, not its own path, as the location where fileName is checked.
     */
    public LiveData<Resource<Boolean>> checkNameAvailable(CosObject entry, String fileName) {
        return repository.saveDirectoryAsync(entry.region, entry.bucket, entry.getDirectory(), fileName);
    }

    /**
     * Wraps the single URI in an immutable one-element list and shares the batch move path with
     * deleteUris.
     */
    public LiveData<BatchOperationResult> deleteUri(COSUri uri, BrowserEndpoint destination, boolean deleteSource) {
        return repository.moveObjects(Collections.singletonList(uri), destination, null, deleteSource);
    }

    public LiveData<BatchOperationResult> deleteUris(List<COSUri> uris, BrowserEndpoint destination, boolean deleteSource) {
        return repository.moveObjects(uris, destination, null, deleteSource);
    }

    public LiveData<Resource<Boolean>> createObjects(String userId, String bucket,
                                                   String prefix, String dirName, String fileName,
                                                   boolean needLifeCycle, boolean waitForSync) {
        // Both names are appended directly to prefix, so prefix must already end in its separator;
        // for example "docs/" plus "a.txt" gives "docs/a.txt". A null prefix throws a
        // NullPointerException.
        return repository.createObjects(userId, bucket, prefix, prefix.concat(dirName), prefix.concat(fileName),
                needLifeCycle,
                waitForSync);
    }

    public LiveData<Resource<Boolean>> renameEntry(CosObject entry, String destination) {
        return repository.convertFormat(entry.region, entry.bucket, entry.path, destination);
    }

    /**
     * Items are built whenever the response carries data, even while loading or on error, so the
     * list can keep showing what the response holds. For example, SUCCESS with truncated data
     * gives a truncated state, LOADING gives a loading state, and any other status gives an error
     * carrying the response message.
     */
    protected ListResult<PathItem> buildListState(Resource<L> listResponse) {
        List<PathItem> items = new LinkedList<>();
        if (listResponse.data != null) {
            items = toBrowseItems(listResponse.data.items);
        }
        if (listResponse.status == Resource.ResourceStatus.SUCCESS) {
            if (listResponse.data != null && listResponse.data.truncated) {
                return ListResult.truncated(items);
            }
            return ListResult.success(items);
        }
        if (listResponse.status == Resource.ResourceStatus.LOADING) {
            return ListResult.loading(items);
        }
        return ListResult.error(items, listResponse.message);
    }

    /**
     * items sorted by {@link PathItem#compareTo}
     */
    protected List<PathItem> toBrowseItems(List<CosObject> entries) {
        // A null entry list still yields an empty, mutable list, and onItemsLoaded is still called
        // with it.
        List<PathItem> items = new LinkedList<>();
        if (entries != null) {
            for (CosObject entry : entries) {
                items.add(PathItem.from(entry));
            }
        }
        // The hook sees items in response order before sorting. Any items it adds or removes are
        // sorted along with the rest.
        onItemsLoaded(items);
        Collections.sort(items, new Comparator<PathItem>() {
            @Override
            public int compare(PathItem o1, PathItem o2) {
                return o1.compareTo(o2);
            }
        });
        return items;
    }

    /**
     * No-op by default. It runs on every buildListState call that carries data.
     */
    protected void onItemsLoaded(List<PathItem> items) {

    }

    public LiveData<Resource<InvokeScfResult.UnzipResponse>> unzipObject(CosObject entry) {//  解压
        return repository.unzipFile(entry.region, entry.bucket, entry.path, null);
    }

    /**
     * Reads the last listing stored in data. This is true only when that listing was marked
     * truncated.
     */
    @Override
    public boolean hasMore() {
        return data != null && data.truncated;
    }

    @Override
    public void initRepository() {
        // Must run before any method that uses repository.
        repository = AppComponentHolder.get().getObjectRepository();
    }

    public LiveData<BatchOperationResult> getShareLink(CosObject entry, String targetPath) {
        // Sharing copies into the configured backup bucket. Without a region and bucket there, a
        // completed LiveData holding a failed result with a localized message is returned, and the
        // repository is not called.
        BackupConfig2 config = ComponentHolder.getInstance().getConfigStore().getConfig();
        if (config == null || TextUtils.isEmpty(config.region) || TextUtils.isEmpty(config.bucket)) {
            String msg = CosApplication.getInstance().getResources().getString(R.string.backup_bucket_not_set);
            return new MutableLiveData<>(BatchOperationResult.failed(msg));
        }
        // The copy lands in the backup bucket under the parent of targetPath, as computed by
        // PathUtils.getParentPath.
        String parentPath = PathUtils.getParentPath(targetPath);
        COSUri uri = new COSUri(entry.region, entry.bucket, entry.path, null, null, null);
        return repository.copyObjects(Collections.singletonList(uri), new BrowserEndpoint(config.region, config
                .bucket, parentPath), null, false);
    }

    public LiveData<Resource<Boolean>> deleteObject(CosObject entry) {
        return repository.deleteObject(entry);
    }

    public LiveData<Resource<Boolean>> restoreObject(CosObject entry) {
        return repository.restoreObject(entry);
    }

    public LiveData<Resource<String>> getObjectUrl(CosObject entry) {
        return repository.getPreSignedUrl(entry.region, entry.bucket, entry.path, null);
    }

    /**
     * Single-source form of batchCopyUris. It wraps the URI in an immutable one-element list.
     */
    public LiveData<BatchOperationResult> batchCopy(COSUri source, BrowserEndpoint destination, boolean withSystemProxy) {
        return repository.copyObjects(Collections.singletonList(source), destination, null, withSystemProxy);
    }

    public LiveData<BatchOperationResult> batchCopyUris(List<COSUri> sources, BrowserEndpoint destination, boolean withSystemProxy) {
        return repository.copyObjects(sources, destination, null, withSystemProxy);
    }

    public LiveData<Resource<Boolean>> createFolderEntry(String dirName) {
        // getCurrentPath is called once per argument, so it must return the same endpoint across
        // these calls. The new key is the current prefix followed directly by dirName.
        return repository.createFolder(getCurrentPath().region, getCurrentPath().bucket, getCurrentPath().prefix, getCurrentPath().prefix.concat(dirName));
    }

    public LiveData<Resource<Boolean>> getMeta(CosObject entry) {
        return repository.getMeta(entry.region, entry.bucket, entry.getDirectory(), entry.path);
    }

    public LiveData<Resource<Boolean>> getTempUrl(CosObject entry) {
        return repository.moveObject(entry.region, entry.bucket, entry.path, null);
    }

    public LiveData<BatchOperationResult> batchMove(String appId, String bucket, List<String> from, List<String> to) {
        return repository.deleteObjects(appId, bucket, from, to);
    }

    public void setAccess(CosObject entry, boolean isPublic) {
        repository.downloadEntity(entry, isPublic);
    }

    /**
     * Returns nothing, so callers get no result or completion signal from this call.
     */
    public void setAccessList(List<CosObject> entries, boolean isPublic) {
        repository.setAccessList(entries, isPublic);
    }

    /**
     * Subclasses report whether their listing descends into subfolders.
     */
    public abstract boolean isRecursive();
}
