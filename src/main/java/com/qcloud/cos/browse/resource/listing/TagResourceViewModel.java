/*
 * Lists buckets as region rows, narrowed by a key that setTagKey pushes. In album backup mode the
 * key is a tag key, and a bucket is kept when the tag lookup returns a row for its name with a
 * matching region. Otherwise the key is matched as a substring of each row's search text. Both
 * branches react to a new bucket list from refresh and to a new key, and they emit nothing until a
 * key has been set.
 */
package com.qcloud.cos.browse.resource.listing;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.qcloud.cos.base.coslib.api.cloudAPI.model.CloudApiListBucketRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetResourceByTagKeyResult;
import com.qcloud.cos.base.coslib.db.bucket.CosResource;
import com.qcloud.cos.base.ui.resource.ListResult;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.resource.network.NetworkBoundResource;
import com.qcloud.cos.browse.resource.list.RegionItem;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TagResourceViewModel extends ResourceListViewModel {
    /**
     * Created together with the view model and shared by getItems and refresh. Its LiveData drives
     * the outer switchMap.
     */
    private NetworkBoundResource<CloudApiListBucketRequest, List<CosResource>> bucketListSource = dataSource.listBuckets(false);
    /**
     * Has no initial value, and in this class it is written only through setTagKey.
     */
    MutableLiveData<String> tagKey = new MutableLiveData<>();
    /**
     * Replaced with a fresh list on each successful filtering pass, so it holds the result of the
     * latest pass.
     */
    private List<CosResource> filteredResources;

    /**
     * Keys rows by resourceId, so for a duplicate id the last row wins. Returns null when the
     * response is missing or carries an error. Returns an empty map when there are no rows, and
     * that empty map later filters out every bucket.
     */
    final Map<String, GetResourceByTagKeyResult.Row> indexByResourceId(Resource<GetResourceByTagKeyResult> cloudApiResult) {
        if (cloudApiResult.data.response == null || cloudApiResult.data.response.error != null) {
            return null;
        }

        Map<String, GetResourceByTagKeyResult.Row> index = new HashMap<>();

        if (cloudApiResult.data.response.rows != null && cloudApiResult.data.response.rows.size() > 0) {
            for (GetResourceByTagKeyResult.Row row : cloudApiResult.data.response.rows) {
                index.put(row.resourceId, row);
            }
        }

        return index;
    }

    @Override
    public LiveData<ListResult<RegionItem>> getItems() {
        // Each call builds a new transformation chain over the shared bucket source and tagKey.
        return Transformations.switchMap(bucketListSource.asLiveData(),
                new Function<Resource<List<CosResource>>, LiveData<ListResult<RegionItem>>>() {
                    @Override
                    public LiveData<ListResult<RegionItem>> apply(final Resource<List<CosResource>> resources) {
                        if (inAlbumBackup) {
                            // switchMap drops the previous tag query's LiveData when the key
                            // changes, so only the result for the latest key reaches the list.
                            return Transformations.switchMap(tagKey,
                                    new Function<String, LiveData<ListResult<RegionItem>>>() {
                                        @Override
                                        public LiveData<ListResult<RegionItem>> apply(final String tagKey) {
                                            return Transformations.map(
                                                    dataSource.getResourcesByTagKey(tagKey),
                                                    new Function<Resource<GetResourceByTagKeyResult>, ListResult<RegionItem>>() {
                                                        @Override
                                                        public ListResult<RegionItem> apply(Resource<GetResourceByTagKeyResult> resourceResult) {
                                                            if (resources == null)
                                                                return null;
                                                            // Filtering needs both the bucket list and the tag
                                                            // lookup to have succeeded with data. Otherwise the
                                                            // bucket list is shown as it stands, in whatever
                                                            // status it has.
                                                            if (resources.status == Resource.ResourceStatus.SUCCESS && resources.data != null
                                                                    && resourceResult.status == Resource.ResourceStatus.SUCCESS && resourceResult.data != null) {
                                                                filteredResources = new LinkedList<>();

                                                                Map<String, GetResourceByTagKeyResult.Row> rowIndex = indexByResourceId(resourceResult);
                                                                if (rowIndex != null) {
                                                                    for (CosResource cosResource : resources.data) {
                                                                        // The bucket name is looked up as a resourceId, and
                                                                        // the bucket's region must equal that row's
                                                                        // resourceRegion. A bucket listed under a different
                                                                        // region than its tag row is dropped.
                                                                        if (rowIndex.containsKey(cosResource.bucket) &&
                                                                                rowIndex.get(cosResource.bucket).resourceRegion.equals(cosResource.region)) {
                                                                            filteredResources.add(cosResource);
                                                                        }
                                                                    }
                                                                    return toUiState(Resource.success(filteredResources));
                                                                }
                                                            }
                                                            // Also reached when the index is null, so a failed
                                                            // tag response shows the unfiltered bucket list.
                                                            return toUiState(resources);
                                                        }
                                                    }
                                            );
                                        }
                                    }
                            );
                        } else {
                            // map re-runs the substring filter on every key change against the
                            // last bucket list captured by the outer switchMap.
                            return Transformations.map(tagKey,
                                    new Function<String, ListResult<RegionItem>>() {
                                        @Override
                                        public ListResult<RegionItem> apply(String input) {
                                            if (resources == null)
                                                return null;
                                            if (resources.status == Resource.ResourceStatus.SUCCESS && resources.data != null) {
                                                filteredResources = new LinkedList<>();

                                                for (CosResource cosResource : resources.data) {
                                                    RegionItem regionItem = new RegionItem(cosResource);
                                                    // An empty key keeps every row, since every string
                                                    // contains the empty string.
                                                    if (regionItem.searchText.contains(input)) {
                                                        filteredResources.add(cosResource);
                                                    }
                                                }
                                                return toUiState(Resource.success(filteredResources));
                                            }

                                            // Loading and error states pass through unfiltered.
                                            return toUiState(resources);
                                        }
                                    }
                            );
                        }
                    }
                }
        );
    }

    public void refresh() {
        // Reloads the bucket list. The new value re-enters the outer switchMap and applies the
        // current key again.
        bucketListSource.retry();
    }

    public void setTagKey(String key) {
        // Records the keyword in the parent before pushing it. setValue must run on the main
        // thread.
        this.setSearchKeyword(key);
        tagKey.setValue(key);
    }
}
