/*
 * Turns a bucket's object listing into browse rows, filtering them by storage class and sorting
 * them by the field and order held in a FilterOptions LiveData. When no sort field and no storage
 * classes are set, the rows come from the parent's conversion unchanged. Otherwise the listing is
 * filtered and sorted with folders first, and file-type sorting also gets keyword header rows
 * between its groups. setFilter replaces the options and can start a fresh page load through
 * retryPage. The enabled flag follows the global settings through an observer that initRepository
 * registers and onCleared removes.
 */
package com.qcloud.cos.browse.resource.listing;

import com.qcloud.cos.browse.R;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.qcloud.cos.base.coslib.db.bucket.CommonPrefix;
import com.qcloud.cos.base.coslib.db.bucket.CosObject;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.resource.network.NetworkBoundResource;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.resource.filter.FilterOptions;
import com.qcloud.cos.browse.resource.list.PathItem;
import com.tencent.cos.xml.common.COSStorageClass;
import com.tencent.cos.xml.model.bucket.GetBucketRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.bucket.ComponentHolder;

public class ObjectSortViewModel extends BucketListViewModel {

    /**
     * Maps the five localized file type labels to ranks 1 to 5. The FILE_TYPE comparator subtracts
     * the ranks of two items' display names, so ascending order puts rank 1 first.
     */
    private final Map<String, Integer> fileTypeOrder = new HashMap<>(5);

    private MutableLiveData<FilterOptions> filterState;
    private MutableLiveData<Boolean> enabledState;
    private Observer<Boolean> enabledObserver;

    /**
     * Labels are read through the application context at construction, so the keys are the strings
     * of the locale in effect when the view model is created.
     */
    public ObjectSortViewModel() {
        fileTypeOrder.put(CosApplication.getInstance().getString(R.string.file_type_rank_five), 5);
        fileTypeOrder.put(CosApplication.getInstance().getString(R.string.file_type_rank_four), 4);
        fileTypeOrder.put(CosApplication.getInstance().getString(R.string.file_type_rank_three), 3);
        fileTypeOrder.put(CosApplication.getInstance().getString(R.string.file_type_rank_two), 2);
        fileTypeOrder.put(CosApplication.getInstance().getString(R.string.file_type_rank_one), 1);
    }

    @Override
    protected List<PathItem> toBrowseItems(List<CosObject> browseEntries) {
        final List<PathItem> unsortedEntries;
        // Same test as isFilterEmpty: with neither a sort field nor storage classes, the parent's
        // conversion is used and none of the sorting or header insertion below runs.
        if (getFilterState().getValue().getSortField() == null &&
                (getFilterState().getValue().getStorageClasses() == null ||
                        getFilterState().getValue().getStorageClasses().size() <= 0)) {
            return super.toBrowseItems(browseEntries);
        } else {
            // user select sort field or storage classes filter
            unsortedEntries = new LinkedList<>();
            if (browseEntries != null) {
                // Copied into a new list, so widening it below does not change the filter's own
                // storage class list.
                List<COSStorageClass> scList = new ArrayList<>();
                if (getFilterState().getValue().getStorageClasses() != null) {
                    scList.addAll(getFilterState().getValue().getStorageClasses());
                }
                if (scList.size() == 0) {
                    // filter nothing show all
                    scList.add(COSStorageClass.STANDARD);
                    scList.add(COSStorageClass.STANDARD_IA);
                    scList.add(COSStorageClass.MAZ_STANDARD);
                    scList.add(COSStorageClass.MAZ_STANDARD_IA);
                    scList.add(COSStorageClass.INTELLIGENT_TIERING);
                    scList.add(COSStorageClass.ARCHIVE);
                    scList.add(COSStorageClass.DEEP_ARCHIVE);
                }

                for (final CosObject cosObject : browseEntries) {
                    // A list of seven means every class is accepted, either by default or because
                    // the user picked all of them; only then are folders kept outright. With a
                    // narrower selection, folders go through the same storage class check as
                    // files.
                    if (scList.size() == 7 && cosObject.isFolder()) {
                        // for folder and filter storage classes all
                        unsortedEntries.add(PathItem.from(cosObject));
                    } else if (scList.contains(COSStorageClass.fromString(cosObject.storageClass))) {
                        unsortedEntries.add(PathItem.from(cosObject));
                    }
                }
            }
        }

        // Collections.sort is stable, so comparisons that return 0 keep the listing order. With
        // sort order NONE the whole list keeps it, and with a sort field set the folders keep
        // their relative order.
        Collections.sort(unsortedEntries, new Comparator<PathItem>() {
            @Override
            public int compare(PathItem o1, PathItem o2) {
                if (o1 == null || o2 == null)
                    return 0;
                else if (getFilterState().getValue().getSortOrder() == FilterOptions.SortOrder.NONE) {
                    // sort order choose none
                    return 0;
                } else if (getFilterState().getValue().getSortField() == null) {
                    // keep the default order
                    return o1.compareTo(o2);
                } else {
                    // Folders sort before all files whether the order is ascending or descending.
                    // For example, FILE_NAME descending turns [b.txt, dirA/, a.txt] into [dirA/,
                    // b.txt, a.txt].
                    if (o1.entry.isFolder() && o2.entry.isFolder()) {
                        return 0;
                    } else if (o1.entry.isFolder()) {
                        return -1;
                    } else if (o2.entry.isFolder()) {
                        return 1;
                    } else if (getFilterState().getValue().getSortField() == FilterOptions.SortField.MODIFY_TIME) {
                        if (getFilterState().getValue().getSortOrder() == FilterOptions.SortOrder.ASC) {
                            // Modify-time order compares the ISO 8601 lastModified strings, which sort by time.
                            return o1.entry.lastModified.compareTo(o2.entry.lastModified);
                        } else {
                            return o2.entry.lastModified.compareTo(o1.entry.lastModified);
                        }
                    } else if (getFilterState().getValue().getSortField() == FilterOptions.SortField.FILE_NAME) {
                        if (getFilterState().getValue().getSortOrder() == FilterOptions.SortOrder.ASC) {
                            return o1.getLabel().compareTo(o2.getLabel());
                        } else {
                            return o2.getLabel().compareTo(o1.getLabel());
                        }
                    } else if (getFilterState().getValue().getSortField() == FilterOptions.SortField.FILE_SIZE) {
                        if (getFilterState().getValue().getSortOrder() == FilterOptions.SortOrder.ASC) {
                            return Double.compare(o1.entry.size, o2.entry.size);
                        } else {
                            return Double.compare(o2.entry.size, o1.entry.size);
                        }
                    } else if (getFilterState().getValue().getSortField() == FilterOptions.SortField.FILE_TYPE) {
                        if (getFilterState().getValue().getSortOrder() == FilterOptions.SortOrder.ASC) {
                            // Example: ranks 2 and 5 give -3 when ascending, which places the
                            // rank-2 item first, and 3 when descending.
                            return fileTypeOrder.get(o1.getDisplayName()) - fileTypeOrder.get(o2.getDisplayName());
                        } else {
                            return fileTypeOrder.get(o2.getDisplayName()) - fileTypeOrder.get(o1.getDisplayName());
                        }
                    } else {
                        return o1.compareTo(o2);
                    }
                }
            }
        });

        // Adds a header row before each run of files that share a display name. Folders, which the
        // sort puts at the front, get no header and do not break a run.
        if (getFilterState().getValue().getSortField() == FilterOptions.SortField.FILE_TYPE) {
            // keyword headers are inserted in ascending position order
            Map<Integer, PathItem> filterKeWordsMap = new TreeMap<>();
            String compareString = "";
            for (int i = 0; i < unsortedEntries.size(); i++) {
                PathItem entry = unsortedEntries.get(i);
                if (!entry.entry.isFolder()) {
                    if (!compareString.equals(entry.getDisplayName())) {
                        // The key is the target index once earlier headers are in place: i counts
                        // only original rows, and each earlier header shifts the later rows by
                        // one. Trace [dir, x1, x2, y1] with labels X, X, Y: headers go to 0+1=1
                        // and 1+3=4, giving [dir, X, x1, x2, Y, y1].
                        filterKeWordsMap.put(filterKeWordsMap.size() + i,
                                PathItem.ofKeyword(entry.getDisplayName()));
                    }
                    compareString = entry.getDisplayName();
                }
            }
            for (Integer key : filterKeWordsMap.keySet()) {
                unsortedEntries.add(key, filterKeWordsMap.get(key));
            }
        }

        return unsortedEntries;
    }

    @Override
    protected NetworkBoundResource<GetBucketRequest, CommonPrefix> createBucketRequester() {
        // Requests object listings for the region, bucket and prefix held in sourceCredentials.
        return repository.loadObjectList(sourceCredentials.region, sourceCredentials.bucket, sourceCredentials.prefix);
    }

    /**
     * Mirrors the pass-through test at the start of toBrowseItems, so true means the rows are
     * shown as the parent builds them.
     */
    public boolean isFilterEmpty() {
        return getFilterState().getValue().getSortField() == null &&
                (getFilterState().getValue().getStorageClasses() == null ||
                        getFilterState().getValue().getStorageClasses().size() <= 0);
    }

    /**
     * Starts with a default FilterOptions, so the getValue() calls throughout this class have an
     * object to read until a caller sets another.
     */
    public MutableLiveData<FilterOptions> getFilterState() {
        if (this.filterState == null) {
            FilterOptions filter = new FilterOptions();
            this.filterState = new MutableLiveData<>(filter);
        }
        return this.filterState;
    }

    public MutableLiveData<Boolean> getEnabledState() {
        if (this.enabledState == null) {
            // Seeded with the settings' current enabled value. Later changes arrive through the
            // observer that initRepository registers.
            this.enabledState = new MutableLiveData<>(ComponentHolder.getInstance().getSettings().enabled.getValue());
        }
        return this.enabledState;
    }

    public void setFilter(FilterOptions filter, boolean changeViewMode) {
        // An equal filter is ignored. A filter is applied only when its sort settings or storage
        // classes differ; with changeViewMode the first page is then queried again. A change
        // confined to other fields is dropped.
        if (getFilterState().getValue().equals(filter)) {
            return;
        }
        if (!getFilterState().getValue().sameSortSettings(filter) ||
                !getFilterState().getValue().sameStorageClasses(filter)) {
            getFilterState().setValue(filter);
            if (changeViewMode) {
                retryPage();
            }
        }
    }

    @Override
    public void initRepository() {
        super.initRepository();

        // The observer from an earlier call to initRepository is replaced.
        if (enabledObserver != null) {
            ComponentHolder.getInstance().getSettings().enabled.removeObserver(enabledObserver);
        }
        enabledObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                getEnabledState().setValue(aBoolean);
            }
        };
        // observeForever has no lifecycle owner, so the observer stays registered until
        // removeObserver is called, as onCleared does.
        ComponentHolder.getInstance().getSettings().enabled.observeForever(enabledObserver);
    }

    /**
     * Removes the forever observer so that the global settings LiveData no longer holds a
     * reference to this view model after it is cleared.
     */
    @Override
    protected void onCleared() {
        if (enabledObserver != null) {
            ComponentHolder.getInstance().getSettings().enabled.removeObserver(enabledObserver);
            enabledObserver = null;
        }
        super.onCleared();
    }
}
