/*
 * Searches a bucket prefix for a keyword by listing every object under it page by page. It turns
 * each object into matches for folders or files whose path segment contains the keyword, then
 * writes each filtered page to the local listing cache. search() clears the cached listing, starts
 * the page chain, and observes the cached listing. It posts loading while the cached listing is
 * truncated and success once it is not, so results reach the UI through the database rather than
 * directly from the requests. cancel() stops the chain from following further markers.
 */
package com.qcloud.cos.browse.resource.objectcopy;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.qcloud.cos.base.coslib.db.dao.repository.AsyncTaskRepository;
import com.qcloud.cos.base.coslib.db.bucket.CommonPrefix;
import com.qcloud.cos.base.coslib.db.bucket.CosObject;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;

import app.bucket.ComponentHolder;

import java.util.LinkedList;
import java.util.List;

public class ObjectSearchLoader extends ObjectRequestBase {
    private MediatorLiveData<Resource<CommonPrefix>> resultData;
    private String searchKey;
    private AsyncTaskRepository cacheDb;

    /**
     * Volatile so that a cancel() from another thread is seen by the page callback.
     */
    private volatile boolean cancelled;

    // Each path segment below rootPrefix that contains the keyword yields a folder entry,
    // or the candidate itself when the matching segment is the last one.
    public static List<CosObject> collectMatches(String rootPrefix, String keyword, CosObject candidate) {
        // No deduplication happens here, so two objects in the same matching folder each add an
        // entry for that folder.
        List<CosObject> results = new LinkedList<>();
        String endPoint = rootPrefix;
        String path = candidate.path;
        int index = 0;
        // The candidate path must start with rootPrefix. For example, root "a/" and path
        // "a/foo/bar.txt" split into "foo" and "bar.txt".
        String [] levels = path.substring(endPoint.length()).split("/");

        for (String token : levels) {
            index++;
            // endPoint grows one segment at a time; after "foo" it is "a/foo/".
            endPoint = endPoint.concat(token).concat("/");
            if (token.contains(keyword)) {
                // For keyword "o", "foo" is segment 1 of 2, so a folder entry for "a/foo/" is
                // added. For keyword "bar", the matching segment is the last one, so the object
                // itself is added.
                if (index < levels.length) {
                    results.add(CosObject.createWithUrl(candidate.region, candidate.bucket,
                            rootPrefix, null, endPoint));
                } else {
                    results.add(candidate);
                }
            }
        }

        return results;
    }

    public ObjectSearchLoader(String bucketName, String region, String prefix,
                              String searchKey) {
        super(bucketName, region, prefix, null, null);
        this.searchKey = searchKey;

        this.resultData = new MediatorLiveData<>();
        this.cacheDb = new AsyncTaskRepository(
                ComponentHolder.getInstance().getDatabase().transferDao());
    }

    private void loadPage() {
        LiveData<ValueFactory<CommonPrefix>> source = api.listObjects(
                bucketName, region, prefix, marker, delimiter);
        // observeForever needs the main thread. Removing the observer on the first callback means
        // each request delivers at most one value.
        source.observeForever(new Observer<ValueFactory<CommonPrefix>>() {
            @Override
            public void onChanged(ValueFactory<CommonPrefix> resource) {
                source.removeObserver(this);
                if (resource instanceof Wrapper) {
                    CommonPrefix page = ((Wrapper<CommonPrefix>) resource).getValue();

                    List<CosObject> matches = new LinkedList<>();
                    if (page != null && page.items != null) {
                        for (CosObject candidate : page.items) {
                            matches.addAll(collectMatches(prefix, searchKey, candidate));
                        }
                    }

                    // The page's items are replaced by matches only, so the cache stores the
                    // filtered results while keeping the page's marker and truncated flag.
                    page.items = matches;

                    cacheDb.saveObjectListingAsync(page);

                    marker = page.marker;
                    // Cancellation is checked only here, so a request already in flight still
                    // saves its page before the chain stops.
                    if (page.truncated && !cancelled) {
                        loadPage();
                    }
                } else if (resource instanceof StringValue) {
                    // Request errors are posted directly, but the cache observer added in search()
                    // can still post later values.
                    resultData.setValue(Resource.error(((StringValue) resource).getValue(), null));
                }
            }
        });
    }

    /**
     * Must be called on the main thread because of the observeForever and addSource calls it
     * makes.
     */
    public LiveData<Resource<CommonPrefix>> search() {
        clearCache();
        loadPage();
        LiveData<CommonPrefix> loading = cacheDb.loadObjectListing(region, bucketName, prefix, "");
        resultData.addSource(loading, new Observer<CommonPrefix>() {
            @Override
            public void onChanged(CommonPrefix result) {
                if (result == null) return;
                // A truncated cached listing means more pages may follow, so it is posted as
                // loading with the partial matches.
                if (!result.truncated) {
                    resultData.setValue(Resource.success(result));
                } else {
                    resultData.setValue(Resource.loading(result));
                }
            }
        });
        return resultData;
    }

    public void clearCache() {
        // Removes any cached listing for this prefix so an earlier search's results do not show
        // up.
        cacheDb.deleteObjectListingAsync(region, bucketName, prefix, delimiter);
    }

    public void cancel() {
        cancelled = true;
    }
}
