/*
 * Adds a version listing to the folder list: a subclass supplies the request resource through
 * createVersionsRequester, which initRepository calls after the parent setup, so initRepository
 * must come before any other call. getItems maps each update to a list state and keeps the last
 * successful listing in data; requestNextVersions reuses its bucket, prefix, delimiter and both
 * markers, taking the region from cosPath.
 */
package com.qcloud.cos.browse.resource.listing;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.qcloud.cos.base.coslib.db.bucket.VersionListing;
import com.qcloud.cos.base.ui.resource.ListResult;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.resource.network.NetworkBoundResource;
import com.qcloud.cos.browse.resource.list.FolderItem;
import com.tencent.cos.xml.model.bucket.GetBucketObjectVersionsRequest;

public abstract class VersionedListViewModel extends FolderListViewModel {

    private NetworkBoundResource<GetBucketObjectVersionsRequest, VersionListing> versionsRequester;

    public void requestNextVersions() {
        // Before the first successful listing there is no marker to continue from, so the call is
        // ignored.
        if (data == null) {
            return;
        }
        GetBucketObjectVersionsRequest request = new GetBucketObjectVersionsRequest(
                data.bucket, data.prefix, data.delimiter, data.marker, data.nextMarker);
        request.setRegion(cosPath.region);
        versionsRequester.asLoadingState(request);
    }

    public void cancelRequests() {
        versionsRequester.retry();
    }

    @Override
    public LiveData<ListResult<FolderItem>> getItems() {
        return Transformations.map(versionsRequester.asLiveData(),
                new Function<Resource<VersionListing>, ListResult<FolderItem>>() {
                    @Override
                    public ListResult<FolderItem> apply(Resource<VersionListing> input) {
                        if (input == null) {
                            return null;
                        }
                        // Only a successful update replaces data, so loading or failed updates
                        // cannot clear the markers.
                        if (input.status == Resource.ResourceStatus.SUCCESS) {
                            data = input.data;
                        }
                        return buildListState(input);
                    }
                });
    }

    @Override
    public void initRepository() {
        super.initRepository();
        versionsRequester = createVersionsRequester();
    }

    protected abstract NetworkBoundResource<GetBucketObjectVersionsRequest, VersionListing>
    createVersionsRequester();
}
