/*
 * Fetches one screen of a listing: it keeps requesting pages and merging them until at least
 * getPageSize() items have built up or the listing ends, then posts the merged CommonPrefix. Empty
 * folders are stripped from each page before merging, so only remaining items count toward the
 * threshold. It observes each request with observeForever and detaches after the first callback,
 * so it works without a lifecycle owner or an active observer of the result.
 */
package com.qcloud.cos.browse.resource.objectcopy;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.qcloud.cos.base.coslib.db.bucket.CommonPrefix;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;

public class ObjectListPager  extends ObjectRequestBase {
    private MutableLiveData<ValueFactory<CommonPrefix>> resultData;
    /**
     * Null until the first successful page; later pages are merged into it.
     */
    private CommonPrefix accumulatedResult;

    public ObjectListPager(String bucketName, String region, String prefix, String marker, String delimiter) {
        super(bucketName, region, prefix, marker, delimiter);
        this.resultData = new MutableLiveData<>();
    }

    private void loadPage() {
        LiveData<ValueFactory<CommonPrefix>> source = api.listObjects(bucketName, region, prefix, marker, delimiter);
        // observeForever must be called on the main thread. The observer removes itself on its
        // first callback, so each request delivers at most one value.
        source.observeForever(new Observer<ValueFactory<CommonPrefix>>() {
            @Override
            public void onChanged(ValueFactory<CommonPrefix> resource) {
                source.removeObserver(this);
                if (resource instanceof Wrapper) {
                    Wrapper<CommonPrefix> wrapper = (Wrapper<CommonPrefix>) resource;
                    CommonPrefix page = wrapper.getValue();
                    page.removeEmptyFolders();
                    if (accumulatedResult == null) {
                        accumulatedResult = page;
                    } else {
                        accumulatedResult.merge(page);
                    }

                    // For example, a first page with 150 items that is truncated triggers another
                    // request. If that page adds 170, the merged 320 is posted. Reaching the end
                    // of the listing posts whatever has built up, even if fewer than 200.
                    if (accumulatedResult.items.size() < getPageSize() && accumulatedResult.truncated) {
                        // The marker comes from the newest page, since that is where the next
                        // request must resume.
                        marker = wrapper.getValue().marker;
                        loadPage();
                    } else {
                        resultData.setValue(ValueFactory.ofWrapper(accumulatedResult));
                    }
                } else if (resource instanceof StringValue) {
                    resultData.setValue(ValueFactory.ofString(((StringValue) resource).getValue()));
                }
            }
        });
    }

    public LiveData<ValueFactory<CommonPrefix>> execute() {
        loadPage();
        return resultData;
    }
}
