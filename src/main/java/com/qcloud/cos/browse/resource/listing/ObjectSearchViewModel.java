/*
 * Runs a keyword search over objects under one bucket path and exposes the results as list state.
 * initBucketPath records region, bucket and prefix. search then asks the repository for a loader
 * and feeds that loader's LiveData into a MediatorLiveData. Each emitted Resource is narrowed to
 * items whose extension matches the search-box media type before becoming list state. A new search
 * or reset cancels the loader in use and detaches its source, so at most one loader feeds the
 * results.
 */
package com.qcloud.cos.browse.resource.listing;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.qcloud.cos.base.coslib.db.bucket.CommonPrefix;
import com.qcloud.cos.base.coslib.db.bucket.CosObject;
import com.qcloud.cos.base.coslib.db.bucket.ObjectListing;
import com.qcloud.cos.base.ui.SimpleSearchBox;
import com.qcloud.cos.base.ui.resource.ListResult;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.browse.resource.list.PathItem;
import com.qcloud.cos.browse.resource.objectcopy.ObjectSearchLoader;

import app.cos.lib.core.BrowserEndpoint;

import java.util.LinkedList;
import java.util.List;

/**
 * 从全对象中搜索
 */
public class ObjectSearchViewModel extends EntryListViewModel<CommonPrefix> {

    /**
     * Kept so the old loader's LiveData can be removed from resultLiveData before the next one is
     * added; otherwise stale results would keep arriving.
     */
    private LiveData<Resource<CommonPrefix>> source;
    private ObjectSearchLoader pendingRequest;

    /**
     * The single stream getItems returns; it outlives each search, so observers keep receiving
     * results across searches without re-subscribing.
     */
    private MediatorLiveData<ListResult<PathItem>> resultLiveData = new MediatorLiveData<>();
    protected BrowserEndpoint endpoint;

    @Override
    public BrowserEndpoint getCurrentPath() {
        return endpoint;
    }

    @Override
    public BrowserEndpoint getDefaultPath() {
        return null;
    }

    @Override
    public void initBucketPath(String region, String bucket, String prefix, String delimiter, String pattern, String orderBy, boolean desc) {
        // Only region, bucket and prefix are kept; delimiter, pattern, orderBy and desc are
        // ignored.
        endpoint = new BrowserEndpoint(region, bucket, prefix);
    }

    @Override
    public void setSearchBox(SimpleSearchBox.MediaType mediaType) {
        super.setSearchBox(mediaType);
    }

    /**
     * Copies the CommonPrefix with the same region, bucket, prefix, delimiter, marker and
     * truncated flag but only the matching items, then rewraps it with the same LOADING or SUCCESS
     * status. A resource with null data, or any other status, is returned unchanged with
     * unfiltered data.
     */
    public Resource<CommonPrefix> filterResult(Resource<CommonPrefix> resource) {
        if (resource.data != null) {
            CommonPrefix prefix = resource.data;
            List<CosObject> items = prefix.items;
            List<CosObject> filtered = new LinkedList<>();
            // items is iterated directly, so non-null data must carry a non-null item list.
            for (CosObject item : items) {
                String extension = PathUtils.getExtension(item.path);
                if (SimpleSearchBox.matchesType(searchBox, extension)) {
                    filtered.add(item);
                }
            }
            CommonPrefix newPrefix = CommonPrefix.create(prefix.region, prefix.bucket, prefix.prefix, prefix.delimiter, prefix.marker, prefix.truncated);
            newPrefix.items = filtered;
            if (resource.status == Resource.ResourceStatus.LOADING) {
                return Resource.loading(newPrefix);
            } else if (resource.status == Resource.ResourceStatus.SUCCESS) {
                return Resource.success(newPrefix);
            }
        }
        return resource;
    }

    /**
     * endpoint must already be set by initEndpoint. Each call cancels the previous loader and
     * detaches its source, then creates a new loader and adds its LiveData as a source.
     */
    public void search(String keyword) {
        setSearchKeyword(keyword);
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        if (source != null) {
            resultLiveData.removeSource(source);
        }
        // endpoint is dereferenced here, so initBucketPath must run before the first search.
        pendingRequest = repository.createOperation(endpoint.region, endpoint.bucket, endpoint.prefix, keyword);
        source = pendingRequest.search();
        resultLiveData.addSource(source, new Observer<Resource<CommonPrefix>>() {
            @Override
            public void onChanged(Resource<CommonPrefix> resource) {
                // postValue allows this observer to run off the main thread; posts made before the
                // main thread handles them collapse into the last one.
                resultLiveData.postValue(buildListState(filterResult(resource)));
            }
        });
    }

    @Override
    public LiveData<ListResult<PathItem>> getItems() {
        return resultLiveData;
    }

    /**
     * Stops the current search and republishes the last items as a success result, so a view left
     * in a loading state settles on the previous list. With no earlier value it posts success with
     * null items.
     */
    public void reset() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
        if (source != null) {
            resultLiveData.removeSource(source);
            source = null;
        }
        resultLiveData.postValue(ListResult.success(resultLiveData.getValue() == null ? null : resultLiveData.getValue().items));
    }

    @Override
    public boolean isRecursive() {
        return false;
    }
}
