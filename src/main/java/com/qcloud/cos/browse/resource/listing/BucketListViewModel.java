/*
 * Lists a bucket's entries one page at a time through a request resource that each subclass
 * builds. initRepository must run first, since it creates that resource; initBucketPath records
 * the source and target endpoints and the force flag that the path getters and isRecursive return.
 * getItems turns every resource update into a list state and keeps the last successful page in
 * data, and requestNextPage builds the following request from that page's marker.
 */
package com.qcloud.cos.browse.resource.listing;

import android.text.TextUtils;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import app.cos.lib.core.BrowserEndpoint;

import com.qcloud.cos.base.coslib.db.bucket.CommonPrefix;
import com.qcloud.cos.base.ui.resource.ListResult;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.resource.network.NetworkBoundResource;
import com.qcloud.cos.browse.resource.list.PathItem;
import com.tencent.cos.xml.model.bucket.GetBucketRequest;

import java.util.List;

public abstract class BucketListViewModel extends EntryListViewModel<CommonPrefix> {

    protected BrowserEndpoint targetCredentials;
    protected BrowserEndpoint sourceCredentials;

    protected boolean forceFlag;

    private NetworkBoundResource<GetBucketRequest, CommonPrefix> bucketRequester;

    @Override
    public BrowserEndpoint getDefaultPath() {
        return targetCredentials;
    }

    @Override
    public BrowserEndpoint getCurrentPath() {
        return sourceCredentials;
    }

    @Override
    public boolean isRecursive() {
        return forceFlag;
    }

    /**
     * Does nothing until a successful page has arrived, because the region, bucket, prefix, marker
     * and delimiter all come from that page.
     */
    public void requestNextPage() {
        if (data == null) {
            return;
        }
        GetBucketRequest request = new GetBucketRequest(data.region, data.bucket, data.prefix);
        request.setMarker(data.marker);
        request.setDelimiter(data.delimiter);
        bucketRequester.asLoadingState(request);
    }

    public void cancelPage() {
        if (bucketRequester != null) {
            bucketRequester.refresh();
        }
    }

    public void retryPage() {
        // Unlike cancelPage this has no null check, so initRepository must have run first.
        bucketRequester.retry();
    }

    @Override
    public LiveData<ListResult<PathItem>> getItems() {
        // Each call returns a new mapped LiveData, and data is updated only while one of them is
        // observed.
        return Transformations.map(bucketRequester.asLiveData(),
                new Function<Resource<CommonPrefix>, ListResult<PathItem>>() {
                    @Override
                    public ListResult<PathItem> apply(Resource<CommonPrefix> input) {
                        if (input == null) {
                            return null;
                        }
                        if (input.status == Resource.ResourceStatus.SUCCESS) {
                            // Loading and error updates leave data as it was, so a later page
                            // request still uses the last good marker.
                            data = input.data;
                        }
                        return buildListState(input);
                    }
                });
    }

    @Override
    public void initRepository() {
        super.initRepository();
        bucketRequester = createBucketRequester();
    }

    @Override
    public void initBucketPath(String sourceRegion, String sourceBucket, String sourcePrefix,
                               String targetRegion, String targetBucket, String targetPrefix,
                               boolean force) {
        this.sourceCredentials = new BrowserEndpoint(sourceRegion, sourceBucket, sourcePrefix);
        this.targetCredentials = new BrowserEndpoint(targetRegion, targetBucket, targetPrefix);
        this.forceFlag = force;
    }

    @Override
    protected void onItemsLoaded(List<PathItem> items) {
        if (items != null) {
            for (PathItem item : items) {
                // With an empty keyword matchRange is left as it is; otherwise it is measured
                // against the source prefix.
                if (!TextUtils.isEmpty(getSearchKeyword())) {
                    item.matchRange = highlightRange(sourceCredentials.prefix, item.entry.url, getSearchKeyword());
                }
            }
        }
    }

    protected abstract NetworkBoundResource<GetBucketRequest, CommonPrefix> createBucketRequester();
}
