/*
 * Searches a bucket under a prefix for keys whose path below that prefix contains the query text,
 * and publishes the growing result set through LiveData. start() runs runSearch on the network
 * executor and returns the LiveData at once. runSearch fetches one page at a time with
 * listObjectSync, using the stored marker and the matchesAfterPrefix filter. compose merges each
 * page into the accumulated listing, turning every key into its matching path segments with
 * parseObjectEntity. The loop ends when a page reports no truncation, on an error, or after stop()
 * sets the shared volatile flag.
 */
package com.qcloud.cos.base.coslib.api;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.qcloud.cos.base.coslib.db.entity.CloudItem;
import com.qcloud.cos.base.coslib.db.entity.ObjectListing;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import app.bucket.ComponentHolder;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ObjectsSearchTask {

    private String region;
    private String bucket;
    private String prefix;
    private String query;

    /**
     * Written by stop() on the caller's thread and read by the loop on the network thread, so it
     * is volatile.
     */
    private volatile boolean stop;

    private ObjectListing objectsSearchEntity;
    private MutableLiveData<Resource<ObjectListing>> liveData;

    private ApiService apiService;

    public ObjectsSearchTask(String region, String bucket, String prefix, String query) {
        this.region = region;
        this.bucket = bucket;
        this.prefix = prefix;
        this.query = query;
        this.apiService = ComponentHolder.getInstance().getApiService();
        // The starting listing has a null marker and trunked set to true, so the loop's first
        // check passes and the first request is sent with a null marker.
        this.objectsSearchEntity = new ObjectListing(
                bucket, prefix,
                null, true);
        this.liveData = new MutableLiveData<>();
    }

    static class ContainFilter implements COSFilter {
        private String query;

        public ContainFilter(String query) {
            this.query = query;
        }

        @Override
        public boolean filter(String key) {
            String name = PathUtils.getFileName(key);
            return name.contains(query);
        }

    }

    /**
     * Finds the first occurrence of prefix in the key and tests only the text after it. For
     * example, prefix "a/", query "b" and key "a/xb/c" give "xb/c", which matches; a key without
     * the prefix never matches.
     */
    private boolean matchesAfterPrefix(String key) {
        int index = key.indexOf(prefix);
        if (index < 0) {
            return false;
        }
        String after = key.substring(index + prefix.length());
        return after.contains(query);
    }

    private void runSearch() {
        liveData.postValue(
                Resource.loading(this.objectsSearchEntity));
        // The flag is checked once per page, so a request already in flight still finishes and its
        // result is still posted.
        while (!stop) {
            // trunked and marker always come from the newest page through compose, so this ends
            // the search after the last page.
            if (!this.objectsSearchEntity.trunked) {
                break;
            }

            ValueFactory<ObjectListing> value =
                    apiService.listObjectSync(
                            region, bucket, prefix,
                            this.objectsSearchEntity.marker,
                            key -> matchesAfterPrefix(key));

            if (value instanceof Wrapper) {
                ObjectListing objectListing = ((Wrapper<ObjectListing>) value).getValue();
                this.objectsSearchEntity = compose(this.objectsSearchEntity, objectListing);

                liveData.postValue(Resource.success(this.objectsSearchEntity));
            } else if (value instanceof StringValue) {
                // Setting the flag ends the loop; the results gathered so far are sent along with
                // the error message.
                this.stop = true;
                liveData.postValue(Resource.error(((StringValue<ObjectListing>) value).getValue(), this.objectsSearchEntity));
            }
        }
    }

    private ObjectListing compose(ObjectListing older, ObjectListing newEntity) {
        // The new listing takes the newest page's marker and truncation flag, so the next request
        // continues from where this page ended.
        ObjectListing listing = new ObjectListing(
                bucket, prefix, newEntity.marker, newEntity.trunked);

        // The HashSet merges duplicates using CloudItem's equals and hashCode. Many keys can yield
        // the same directory segment, for example "p/dir/x" and "p/dir/y" both yield "p/dir/".
        Set<CloudItem> result = new HashSet<>(older.items);
        for (CloudItem objectItem : newEntity.items) {
            List<CloudItem> cloudItems = parseObjectEntity(objectItem);
            result.addAll(cloudItems);
        }

        listing.addItems(new LinkedList<>(result));
        // Orders items by cacheTime, newest first, because o2 is subtracted from o1's counterpart
        // in that order.
        Collections.sort(listing.items, new Comparator<CloudItem>() {
            @Override
            public int compare(CloudItem o1, CloudItem o2) {
                return (int) (o2.cacheTime - o1.cacheTime);
            }
        });
        return listing;
    }

    // Every path segment below the prefix that matches the query becomes a result entry.
    private List<CloudItem> parseObjectEntity(CloudItem objectItem) {
        List<CloudItem> cloudItems = new LinkedList<>();

        String query = objectItem.getQuery();
        // Strips the prefix by length and splits the rest on "/". With prefix "docs/", query "re"
        // and key "docs/report/free.txt", the tokens are "report" and "free.txt". split drops
        // trailing empty strings, so a key ending in "/" yields no empty last token.
        String[] tokens = query.substring(prefix.length())
                .split("/");

        String parentPath = "";
        String last = prefix;
        int index = 0;
        for (String token : tokens) {

            // last builds the full key including the prefix, while parentPath builds the path
            // relative to the prefix; both gain a trailing "/".
            last += token + "/";
            parentPath += token + "/";
            index++;

            if (token.contains(this.query)) {

                // Only the final token stands for the object itself. In the example, "free.txt"
                // adds the original item, while "report" adds a synthetic entry for
                // "docs/report/".
                if (index == tokens.length) {
                    cloudItems.add(objectItem);
                } else {
                    // The synthetic directory entry copies modifyTime and cacheTime from the
                    // source object and uses zero and empty strings for the other arguments.
                    CloudItem subObjectItem = new CloudItem(
                            CloudItem.buildFullPath(region, bucket,
                                    last),
                            parentPath, objectItem.modifyTime,
                            0L, objectItem.cacheTime,
                            "", "", ""
                    );
                    cloudItems.add(subObjectItem);
                }
            }

        }

        return cloudItems;
    }

    /**
     * Returns before any request is made; observers first receive the loading state posted by
     * runSearch.
     */
    public LiveData<Resource<ObjectListing>> start() {
        CosApplication.getInstance().getExecutors().networkIO().execute(() -> runSearch());
        return liveData;
    }

    public void stop() {
        stop = true;
    }
}
