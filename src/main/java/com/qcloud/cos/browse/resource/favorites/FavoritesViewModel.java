/*
 * Turns the repository's listing LiveData into the list state shown by the favorites page.
 * initRepository must run before getItems, because it sets sourceData. No default or current path
 * is given, and the listing is not recursive.
 */
package com.qcloud.cos.browse.resource.favorites;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.qcloud.cos.base.coslib.db.bucket.ObjectListing;
import com.qcloud.cos.base.ui.resource.ListResult;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.browse.resource.list.PathItem;
import com.qcloud.cos.browse.resource.listing.EntryListViewModel;

import app.cos.lib.core.BrowserEndpoint;

public class FavoritesViewModel extends EntryListViewModel<ObjectListing> {
    private LiveData<Resource<ObjectListing>> sourceData;

    @Override
    public LiveData<ListResult<PathItem>> getItems() {
        // Each call wraps sourceData in a new mapped LiveData, so callers should keep the one they
        // observe.
        return Transformations.map(this.sourceData, new Function<Resource<ObjectListing>, ListResult<PathItem>>() {
            @Override
            public ListResult<PathItem> apply(Resource<ObjectListing> input) {
                // A null resource maps to a null list result.
                if (input == null) return null;

                if (input.status == Resource.ResourceStatus.SUCCESS) {
                    // Only a successful resource replaces the cached data. After a failure, the
                    // last good listing stays in data while buildListState reports the status.
                    FavoritesViewModel.this.data = input.data;
                }
                return FavoritesViewModel.this.buildListState(input);
            }
        });
    }

    @Override
    public void initRepository() {
        super.initRepository();
        // sourceData is assigned only after the base repository setup has run.
        this.sourceData = repository.getListingData();
    }

    @Override
    public BrowserEndpoint getDefaultPath() {
        return null;
    }

    @Override
    public BrowserEndpoint getCurrentPath() {
        return null;
    }

    @Override
    public boolean isRecursive() {
        return false;
    }
}
