/*
 * Builds the rows of a region and bucket list from CosResource records and forwards single-object
 * operations to ObjectRepository. Both repositories are fetched from AppComponentHolder when the
 * view model is created. buildItems filters, sorts and groups the records: path records get icons
 * and are counted into a header on the first row, while other records are split into groups by
 * region, with the bucket matching the current backup configuration standing apart. toUiState
 * wraps those rows with the resource status.
 */
package com.qcloud.cos.browse.resource.listing;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.cos.lib.core.BrowserEndpoint;
import app.bucket.backup.BackupConfig2;
import f.d.a.a.l.util.FileIconUtils;

import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.InvokeScfResult;
import com.qcloud.cos.base.coslib.api.result.BatchOperationResult;
import com.qcloud.cos.base.coslib.db.bucket.CosResource;
import com.qcloud.cos.base.coslib.db.bucket.PathResource;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.resource.ListResult;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.di.AppComponentHolder;
import com.qcloud.cos.browse.resource.list.RegionItem;
import com.qcloud.cos.browse.resource.repository.AccessPathRepository;
import com.qcloud.cos.browse.resource.repository.ObjectRepository;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public abstract class ResourceListViewModel extends SearchableListViewModel<RegionItem, List<CosResource>> {

    public boolean inAlbumBackup;
    public boolean hideFolders;

    protected AccessPathRepository dataSource;
    protected ObjectRepository repository;

    public ResourceListViewModel() {
        dataSource = AppComponentHolder.get().getAccessPathRepository();
        repository = AppComponentHolder.get().getObjectRepository();
    }

    @Override
    public boolean hasMore() {
        // The whole list comes in one load, so no further page is offered.
        return false;
    }

    public LiveData<BatchOperationResult> batchOperate(COSUri src, String action) {
        BackupConfig2 current = app.bucket.ComponentHolder.getInstance()
                .getBackupSettings().getConfig();
        // Without a configured backup bucket the failure is returned at once in an already set
        // LiveData, and no copy starts.
        if (current == null || TextUtils.isEmpty(current.region)
                || TextUtils.isEmpty(current.bucket)) {
            return new MutableLiveData<>(BatchOperationResult.failed(CosApplication.getInstance().getResources()
                    .getString(R.string.no_current_bucket)));
        }
        String prefix = PathUtils.getParentPath(action);
        List<COSUri> uris = Collections.singletonList(src);
        BrowserEndpoint target = new BrowserEndpoint(current.region, current.bucket, prefix);
        // The single source object is copied into the backup bucket under the parent path of
        // action, as PathUtils.getParentPath computes it.
        return repository.copyObjects(uris, target, null, false);
    }

    public LiveData<Resource<String>> getObjectDetail(COSUri uri) {
        return repository.getPreSignedUrl(uri.region, uri.bucket, uri.key, null);
    }

    public void setFavorite(COSUri uri, boolean isFavorite) {
        repository.downloadObject(uri, isFavorite);
    }

    public LiveData<Resource<Boolean>> saveDirectoryAsync(String region, String bucket, String prefix, String update) {
        return repository.saveDirectoryAsync(region, bucket, prefix, update);
    }

    public LiveData<Resource<Boolean>> updateAcl(COSUri uri, String objectAcl) {
        return repository.convertFormat(uri.region, uri.bucket, uri.key, objectAcl);
    }

    protected ListResult<RegionItem> toUiState(Resource<List<CosResource>> resource) {
        // Rows are built for every status, so cached records stay visible while loading or after
        // an error; any status other than SUCCESS or LOADING counts as an error carrying
        // resource.message.
        List<RegionItem> items = buildItems(resource.data);
        if (resource.status == Resource.ResourceStatus.SUCCESS) {
            return ListResult.success(items);
        } else if (resource.status == Resource.ResourceStatus.LOADING) {
            return ListResult.loading(items);
        } else {
            return ListResult.error(items, resource.message);
        }
    }

    public LiveData<Resource<InvokeScfResult.UnzipResponse>> unzipObject(COSUri uri) {
        return repository.unzipFile(uri.region, uri.bucket, uri.key, null);
    }

    private List<RegionItem> buildItems(List<CosResource> regions) {
        List<RegionItem> items = new LinkedList<>();
        BackupConfig2 config = app.bucket.ComponentHolder.getInstance()
                .getBackupSettings().getConfig();
        String region = config == null ? null : config.region;
        String bucket = config == null ? null : config.bucket;
        if (regions != null) {
            for (CosResource cosRegion : regions) {
                // A PathResource whose path is "" or "/" is not treated as a folder here, so
                // hideFolders keeps it.
                boolean isPath = cosRegion instanceof PathResource
                        && (((PathResource) cosRegion).path.length() != 0
                        && !"/".equals(((PathResource) cosRegion).path));
                if (hideFolders && isPath) {
                    continue;
                }
                RegionItem item = RegionItem.of(cosRegion);
                items.add(item);
                // Marks the record itself; with no backup configuration equals(null) is false, so
                // nothing is marked.
                cosRegion.loaded = cosRegion.bucket.equals(bucket)
                        && cosRegion.region.equals(region);
                String matchedWord = getSearchKeyword();
                if (!TextUtils.isEmpty(matchedWord)) {
                    item.highlightMatch(matchedWord);
                }
            }
        }
        Collections.sort(items, new Comparator<RegionItem>() {
            @Override
            public int compare(RegionItem o1, RegionItem o2) {
                return o1.compareTo(o2);
            }
        });
        String last = "";
        int pathCount = 0;
        for (RegionItem item: items) {
            CosResource current = item.region;
            if (current instanceof PathResource) {
                pathCount++;
                // A path type other than 0, 1 or 2 leaves maxItems unchanged.
                switch (current.getPathType()) {
                    case 2:
                        String extension = PathUtils.getExtension(((PathResource) item.region).path);
                        item.maxItems = FileIconUtils.getIconResId(
                                CosApplication.getInstance(), extension);
                        break;
                    case 1:
                        item.maxItems = R.drawable.ic_folder;
                        break;
                    case 0:
                        item.maxItems = R.drawable.ic_bucket;
                        break;
                }
            } else {
                // A non-path row opens a group when its region differs from the previous marker;
                // after a loaded row the marker is "album_backup", so the loaded row stands alone.
                // Example: regions A (loaded), A, B see markers "", "album_backup", "A", so all
                // three rows are checked.
                item.checked = !last.equals(current.region);
                last = current.loaded ? "album_backup" : current.region;
                item.maxItems = R.drawable.ic_bucket;
            }
        }
        if (pathCount > 0) {
            // The first row in sorted order carries the header flag and the number of path rows.
            items.get(0).checked = true;
            items.get(0).level = pathCount;
        }
        // Walks the trailing non-path items backwards and stores each group's size on its first item.
        int prevPos = items.size();
        for (int i = items.size() - 1; i >= 0; i--) {
            RegionItem item = items.get(i);
            if (item.region instanceof PathResource) {
                break;
            }
            if (item.checked) {
                // Example: eight rows with non-path rows at indexes 3 to 7 and groups starting at
                // 5 and 3: row 5 gets 8-5=3, then row 3 gets 5-3=2.
                item.level = prevPos - i;
                prevPos = i;
            }
        }
        return items;
    }
}
