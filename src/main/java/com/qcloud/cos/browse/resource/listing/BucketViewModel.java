/*
 * Shows the account's bucket list, grouped as RegionItem rows. One network-bound source is created
 * per instance. getItems maps that source's emissions into list UI state and records the last
 * successful bucket list in data. refresh re-runs the same source, and the copy and delete calls
 * go straight to dataSource.
 */
package com.qcloud.cos.browse.resource.listing;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.qcloud.cos.base.coslib.api.cloudAPI.model.CloudApiListBucketRequest;
import com.qcloud.cos.base.coslib.db.bucket.CosResource;
import com.qcloud.cos.base.coslib.db.bucket.PathResource;
import com.qcloud.cos.base.ui.resource.ListResult;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.resource.network.NetworkBoundResource;
import com.qcloud.cos.browse.resource.list.RegionItem;

import java.util.List;

/**
 * 展示存储桶列表的ViewModel
 */
public class BucketViewModel extends ResourceListViewModel {
    /**
     * Built during construction, after the superclass constructor has run, so dataSource must
     * already be set by then. refresh and getItems both use this one source.
     */
    private NetworkBoundResource<CloudApiListBucketRequest, List<CosResource>> listSource = dataSource.listBuckets(false);

    @Override
    public LiveData<ListResult<RegionItem>> getItems() {
        // Each call returns a new mapped LiveData over the same source, so observers of separate
        // calls share one request.
        return Transformations.map(listSource.asLiveData(),
                new Function<Resource<List<CosResource>>, ListResult<RegionItem>>() {
                    @Override
                    public ListResult<RegionItem> apply(Resource<List<CosResource>> input) {
                        // A null emission maps to a null list state rather than an empty list.
                        if (input == null) {
                            return null;
                        }
                        // Only successful emissions replace data, so loading and error states keep
                        // the last good bucket list.
                        if (input.status == Resource.ResourceStatus.SUCCESS) {
                            data = input.data;
                        }
                        return toUiState(input);
                    }
                });
    }

    /**
     * Re-runs the existing source instead of creating a new one, so observers already attached to
     * getItems see the new results.
     */
    public void refresh() {
        listSource.retry();
    }

    public LiveData<Resource<Boolean>> copyObject(String region, String bucket, String destBucket) {
        return dataSource.copyObject(region, bucket, destBucket);
    }

    /**
     * Clears the stored bucket list without fetching again.
     */
    public void clearCache() {
        dataSource.refresh();
    }

    public LiveData<Resource<Boolean>> deleteBucket(PathResource data) {
        return dataSource.deleteBucket(data);
    }
}
