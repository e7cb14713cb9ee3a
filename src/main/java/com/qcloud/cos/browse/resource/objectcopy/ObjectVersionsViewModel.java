/*
 * Loads every version under a prefix, keeps only entries whose path segments contain the filter,
 * and stores each filtered page in the local transfer database. getVersions clears the stored
 * listing, starts paging, and reports whatever the store holds: loading while the stored listing
 * is truncated, success once it is not. marker and keyMarker are advanced after each page and read
 * by the next request, and the cancelled flag is checked between pages. A failed page posts an
 * error to the same LiveData.
 */
package com.qcloud.cos.browse.resource.objectcopy;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.qcloud.cos.base.coslib.db.dao.repository.AsyncTaskRepository;
import com.qcloud.cos.base.coslib.db.bucket.ListEntry;
import com.qcloud.cos.base.coslib.db.bucket.VersionListing;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import com.qcloud.cos.base.ui.resource.Resource;

import java.util.LinkedList;
import java.util.List;

public class ObjectVersionsViewModel extends ObjectRequestBase {

    private String filter;
    private String keyMarker = null;

    private MediatorLiveData<Resource<VersionListing>> resultLiveData;
    private AsyncTaskRepository objectRepository;
    /**
     * volatile so that a write from cancel on any thread is seen by the page loop.
     */
    private volatile boolean cancelled;

    public ObjectVersionsViewModel(String region, String bucket, String prefix, String filter) {
        super(region, bucket, prefix, null, null);
        this.filter = filter;
        this.resultLiveData = new MediatorLiveData<>();
        this.objectRepository = new AsyncTaskRepository(
                app.bucket.ComponentHolder.getInstance().getDatabase().transferDao());
    }

    // Returns the entry itself when its last path segment matches, and a folder entry
    // for every matching segment above it.
    private List<ListEntry> filterByFolder(String prefix, String filter, ListEntry version) {
        List<ListEntry> result = new LinkedList<>();
        String path = version.key.substring(prefix.length());
        String[] paths = path.split("/");
        int i = 0;
        String subPrefix = prefix;
        for (String sub : paths) {
            i++;
            subPrefix += sub + "/";
            if (sub.contains(filter)) {
                if (i < paths.length) {
                    result.add(ListEntry.createCommonPrefix(
                            version.region, version.bucket, prefix, null, subPrefix));
                } else {
                    result.add(version);
                }
            }
        }
        return result;
    }

    // Loads page after page until the listing is no longer truncated or cancel() was called.
    private void loadVersions() {
        LiveData<ValueFactory<VersionListing>> liveData
                = api.listObjectsVersioning(bucketName, region, prefix, marker, keyMarker, delimiter);
        liveData.observeForever(new Observer<ValueFactory<VersionListing>>() {
            @Override
            public void onChanged(ValueFactory<VersionListing> value) {
                // Only the first value of each request is handled, because the observer removes
                // itself at once.
                liveData.removeObserver(this);
                if (value instanceof Wrapper) {
                    VersionListing versionList = ((Wrapper<VersionListing>) value).getValue();
                    List<ListEntry> filteredList = new LinkedList<>();
                    if (versionList != null && versionList.entries != null) {
                        for (ListEntry version : versionList.entries) {
                            filteredList.addAll(filterByFolder(prefix, filter, version));
                        }
                    }
                    versionList.entries = filteredList;
                    objectRepository.saveVersionListingAsync(versionList);
                    marker = versionList.marker;
                    // Markers are moved before the next request so that it continues after this
                    // page.
                    keyMarker = versionList.nextMarker;
                    // cancelled is never reset, so after cancel a later getVersions call also
                    // loads only one page.
                    if (versionList.truncated && !cancelled) {
                        loadVersions();
                    }
                } else if (value instanceof StringValue) {
                    resultLiveData.setValue(Resource.error(((StringValue)value).getValue(), null));
                }
            }
        });
    }

    public LiveData<Resource<VersionListing>> getVersions() {
        refreshCache();
        loadVersions();
        resultLiveData.addSource(objectRepository.loadVersionListing(region, bucketName, prefix, ""),
                new Observer<VersionListing>() {
            @Override
            public void onChanged(VersionListing versionList) {
                // A null listing, before any page has been saved, is skipped.
                if (versionList == null) {
                    return;
                }
                if (!versionList.truncated) {
                    resultLiveData.setValue(Resource.success(versionList));
                } else {
                    resultLiveData.setValue(Resource.loading(versionList));
                }
            }
        });
        return resultLiveData;
    }

    public void refreshCache() {
        objectRepository.deleteVersionListingAsync(region, bucketName, prefix, delimiter);
    }

    public void cancel() {
        cancelled = true;
    }
}
