/*
 * Runs an extension search under the current path and exposes the results as the item list,
 * narrowed to entries whose key extension matches the search box. search starts a repository task
 * and feeds its versions through filterBySearchText and buildListState into filteredResults.
 * clearSearch cancels that task and leaves the last items on screen.
 */
package com.qcloud.cos.browse.resource.listing;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.qcloud.cos.base.coslib.db.bucket.ListEntry;
import com.qcloud.cos.base.coslib.db.bucket.VersionListing;
import com.qcloud.cos.base.ui.SimpleSearchBox;
import com.qcloud.cos.base.ui.resource.ListResult;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.browse.resource.list.FolderItem;
import com.qcloud.cos.browse.resource.objectcopy.ObjectVersionsViewModel;

import java.util.LinkedList;
import java.util.List;

public class ResourceSearchViewModel extends FolderListViewModel {
    private MediatorLiveData<ListResult<FolderItem>> filteredResults = new MediatorLiveData<ListResult<FolderItem>>();
    private ObjectVersionsViewModel searchDataSource;
    private LiveData<Resource<VersionListing>> searchResult;

    /**
     * Rebuilds the listing with only the matching entries but the same paging fields, so marker
     * and truncation are unchanged. LOADING and SUCCESS are rewrapped around the filtered copy;
     * any other status is returned with its data unfiltered.
     */
    public Resource<VersionListing> filterBySearchText(Resource<VersionListing> resources) {
        if (resources.data == null) {
            return resources;
        }

        VersionListing listing = resources.data;
        List<ListEntry> originEntries = listing.entries;
        List<ListEntry> result = new LinkedList<>();
        for (ListEntry listEntry : originEntries) {
            if (SimpleSearchBox.matchesType(searchBox, PathUtils.getExtension(listEntry.key))) {
                result.add(listEntry);
            }
        }
        VersionListing versionListing = VersionListing.create(listing.region, listing.bucket, listing.prefix, listing.delimiter,
                listing.marker, listing.nextMarker, listing.truncated);
        versionListing.entries = result;

        if (resources.status == Resource.ResourceStatus.LOADING) {
            return Resource.loading(versionListing);
        } else if (resources.status == Resource.ResourceStatus.SUCCESS) {
            return Resource.success(versionListing);
        } else {
            return resources;
        }
    }

    public void search(final String fileExtension) {
        setSearchKeyword(fileExtension);

        // Only the latest task and source are kept in fields, so any earlier ones are cancelled
        // and detached here before being replaced.
        if (searchDataSource != null) {
            searchDataSource.cancel();
        }
        if (searchResult != null) {
            filteredResults.removeSource(searchResult);
        }
        searchDataSource = repository.createTask(cosPath.region, cosPath.bucket, cosPath.prefix, fileExtension);
        searchResult = searchDataSource.getVersions();
        filteredResults.addSource(searchResult, new Observer<Resource<VersionListing>>() {
            @Override
            public void onChanged(Resource<VersionListing> resources) {
                // postValue hands the value to the main thread, so updates that arrive quickly may
                // collapse into the latest one.
                filteredResults.postValue(buildListState(filterBySearchText(resources)));
            }
        });
    }

    public void clearSearch() {
        if (searchDataSource != null) {
            searchDataSource.cancel();
            searchDataSource = null;
        }
        if (searchResult != null) {
            filteredResults.removeSource(searchResult);
            searchResult = null;
        }
        // Marks the list as successful with the items already shown, or null if nothing was posted
        // yet, which replaces any loading state left by the cancelled search.
        filteredResults.postValue(ListResult.success(filteredResults.getValue() != null ? filteredResults.getValue().items : null));
    }

    /**
     * Callers get the search results here instead of the parent's listing.
     */
    @Override
    public LiveData<ListResult<FolderItem>> getItems() {
        return filteredResults;
    }
}
