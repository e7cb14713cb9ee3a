/*
 * Lists every object under a prefix in one bucket and region by following the listing marker page
 * after page. It appends each page's items to one list and posts that list once the listing is no
 * longer truncated. A StringValue from any page is passed on as an error string, and nothing
 * further is requested after it. The recursion goes through MediatorLiveData sources, so pages are
 * only fetched while the returned LiveData is observed.
 */
package com.qcloud.cos.browse.resource.objectcopy;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.qcloud.cos.base.coslib.db.bucket.CommonPrefix;
import com.qcloud.cos.base.coslib.db.bucket.CosObject;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;

import app.bucket.ComponentHolder;

import java.util.LinkedList;
import java.util.List;

public class ObjectListLoader extends BaseObjectTask {
    private String bucketName;
    private String region;
    private String prefix;
    /**
     * Starts null for the first page and is replaced by each truncated page's marker.
     */
    private String marker;
    private String delimiter;

    private MediatorLiveData<ValueFactory<List<CosObject>>> resultData;

    /**
     * Accumulates items across all pages; the same list instance is posted as the final result.
     */
    private List<CosObject> items;

    public ObjectListLoader(String bucketName, String region, String prefix) {
        this.bucketName = bucketName;
        this.region = region;
        this.prefix = prefix;
        this.marker = null;
        this.delimiter = null;

        this.resultData = new MediatorLiveData<>();
        this.items = new LinkedList<>();
        ComponentHolder.getInstance().getDatabase().transferDao();
    }

    private void loadPage() {
        LiveData<ValueFactory<CommonPrefix>> result = api.listObjects(bucketName, region, prefix, marker, delimiter);
        resultData.addSource(result, new Observer<ValueFactory<CommonPrefix>>() {
            @Override
            public void onChanged(ValueFactory<CommonPrefix> resource) {
                // Null values from the listing source are skipped and produce no output.
                if (resource == null) {
                    return;
                }

                if (resource instanceof StringValue) {
                    resultData.setValue(ValueFactory.ofString(((StringValue) resource).getValue()));
                } else if (resource instanceof Wrapper) {
                    CommonPrefix value = ((Wrapper<CommonPrefix>) resource).getValue();
                    items.addAll(value.items);
                    // A truncated page means more objects follow, so the next request resumes from
                    // this page's marker and appends to the same list.
                    if (value.truncated) {
                        marker = value.marker;
                        loadPage();
                    } else {
                        resultData.setValue(ValueFactory.ofWrapper(items));
                    }
                }
            }
        });
    }

    /**
     * Observers receive exactly one success or error value, not per-page updates.
     */
    public LiveData<ValueFactory<List<CosObject>>> execute() {
        loadPage();
        return resultData;
    }
}
