/*
 * Lists every version of the objects under a prefix by following the key and version-id markers
 * page after page. It appends each page's entries to one list and posts it once the listing is no
 * longer truncated. A StringValue from any page is passed on as an error string and ends the
 * chain. The requests chain through MediatorLiveData sources, so pages are only fetched while the
 * returned LiveData is observed.
 */
package com.qcloud.cos.browse.resource.objectcopy;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.qcloud.cos.base.coslib.db.bucket.ListEntry;
import com.qcloud.cos.base.coslib.db.bucket.VersionListing;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;

import app.bucket.ComponentHolder;

import java.util.LinkedList;
import java.util.List;

public class ObjectVersionListLoader extends BaseObjectTask {
    private String bucketName;
    private String region;
    private String prefix;
    /**
     * Both markers start null and are updated together from each truncated page, so the next
     * request resumes at the same key and version.
     */
    private String keyMarker;
    private String versionIdMarker;
    private String delimiter;

    private MediatorLiveData<ValueFactory<List<ListEntry>>> resultData;

    /**
     * Accumulates entries across every page; this same list is posted as the single success value.
     */
    private List<ListEntry> items;

    public ObjectVersionListLoader(String bucketName, String region, String prefix) {
        this.bucketName = bucketName;
        this.region = region;
        this.prefix = prefix;
        this.keyMarker = null;
        this.versionIdMarker = null;
        this.delimiter = null;

        this.resultData = new MediatorLiveData<>();
        this.items = new LinkedList<>();
        ComponentHolder.getInstance().getDatabase().transferDao();
    }

    private void loadVersionPage() {
        LiveData<ValueFactory<VersionListing>> result =
                api.listObjectsVersioning(
                        bucketName, region, prefix, keyMarker, versionIdMarker, delimiter);
        resultData.addSource(result, new Observer<ValueFactory<VersionListing>>() {
            @Override
            public void onChanged(ValueFactory<VersionListing> resource) {
                // Null values from the source are skipped without posting anything.
                if (resource == null) {
                    return;
                }

                if (resource instanceof StringValue) {
                    resultData.setValue(ValueFactory.ofString(((StringValue) resource).getValue()));
                } else if (resource instanceof Wrapper) {
                    VersionListing value = ((Wrapper<VersionListing>) resource).getValue();
                    items.addAll(value.entries);
                    // The listing's marker becomes the key marker and its nextMarker becomes the
                    // version-id marker for the next request.
                    if (value.truncated) {
                        keyMarker = value.marker;
                        versionIdMarker = value.nextMarker;
                        loadVersionPage();
                    } else {
                        resultData.setValue(ValueFactory.ofWrapper(items));
                    }
                }
            }
        });
    }

    /**
     * Observers receive one final list or one error, never per-page values.
     */
    public LiveData<ValueFactory<List<ListEntry>>> execute() {
        loadVersionPage();
        return resultData;
    }
}
