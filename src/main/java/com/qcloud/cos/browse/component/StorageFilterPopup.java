/*
 * Lets the user choose a sort, a set of storage classes and a listing scope for browsing a bucket,
 * working on a private copy of a FilterOptions. The four sort views are kept mutually exclusive,
 * and every sort change recomputes the sort field and order on the working copy. Storage class
 * taps add or remove classes on that copy at once, while the scope lives only in the two scope
 * views until Done. Done passes the working copy to the callback and writes the scope to the
 * shared browse setting allFilesScope. Reset passes a fresh FilterOptions and forces the scope
 * back to all files. setFilter redraws every selection from a given filter before the popup is
 * shown.
 */
package com.qcloud.cos.browse.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.bucket.ComponentHolder;

import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.component.views.CosLiftView;
import com.qcloud.cos.browse.resource.filter.FilterOptions;
import com.tencent.cos.xml.common.COSStorageClass;

import java.util.List;

public class StorageFilterPopup extends PopupWindow implements View.OnClickListener {
    private CosLiftView modifyTimeView;
    private CosLiftView fileNameView;
    private CosLiftView fileSizeView;
    private CosLiftView fileTypeView;

    private TextView standardText;
    private TextView standardIaText;
    private TextView intelligentTieringText;
    private TextView archiveText;
    private TextView deepArchiveText;

    private TextView allFilesText;
    private TextView currentDirText;

    /**
     * Working copy, replaced by a clone in setFilter and then changed in place by sort listeners
     * and storage class taps.
     */
    private FilterOptions filter;
    private FilterCallback callback;

    /**
     * Views must exist before setFilter, since restoring state writes into them.
     */
    public StorageFilterPopup(Context context, FilterOptions filter) {
        super(context);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(null);
        this.setContentView(createContentView(context));
        setFilter(filter);
    }

    /**
     * Sort views get StatusListeners through bindListeners, while the storage, scope, Done and
     * Reset views share this popup's onClick.
     */
    private View createContentView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.storage_filter_popup, null);
        modifyTimeView = (CosLiftView) contentView.findViewById(R.id.sortModifyTime);
        fileNameView = (CosLiftView) contentView.findViewById(R.id.sortFileName);
        fileSizeView = (CosLiftView) contentView.findViewById(R.id.sortFileSize);
        fileTypeView = (CosLiftView) contentView.findViewById(R.id.sortFileType);

        standardText = (TextView) contentView.findViewById(R.id.storageStandard);
        standardIaText = (TextView) contentView.findViewById(R.id.storageStandardIa);
        intelligentTieringText = (TextView) contentView.findViewById(R.id.storageIntelligentTiering);
        archiveText = (TextView) contentView.findViewById(R.id.storageArchive);
        deepArchiveText = (TextView) contentView.findViewById(R.id.storageDeepArchive);

        allFilesText = (TextView) contentView.findViewById(R.id.scopeAllFiles);
        currentDirText = (TextView) contentView.findViewById(R.id.scopeCurrentDir);

        bindListeners();

        standardText.setOnClickListener(this);
        standardIaText.setOnClickListener(this);
        intelligentTieringText.setOnClickListener(this);
        archiveText.setOnClickListener(this);
        deepArchiveText.setOnClickListener(this);

        allFilesText.setOnClickListener(this);
        currentDirText.setOnClickListener(this);

        contentView.findViewById(R.id.filterDone).setOnClickListener(this);
        contentView.findViewById(R.id.filterReset).setOnClickListener(this);

        return contentView;
    }
    /**
     * Clears every selection so restoreState can mark only what the new filter holds.
     */
    private void resetStatus() {
        // 1.Sort
        modifyTimeView.setStatus(FilterOptions.SortOrder.NONE);
        fileNameView.setStatus(FilterOptions.SortOrder.NONE);
        fileSizeView.setStatus(FilterOptions.SortOrder.NONE);
        fileTypeView.setStatus(FilterOptions.SortOrder.NONE);
        // 2.Storage Class
        standardText.setSelected(false);
        standardIaText.setSelected(false);
        intelligentTieringText.setSelected(false);
        archiveText.setSelected(false);
        deepArchiveText.setSelected(false);
        // 3.Scope
        allFilesText.setSelected(false);
        currentDirText.setSelected(false);
    }

    /**
     * A null or empty list leaves all storage class views unselected. Only the base classes are
     * checked, so a list holding just MAZ_STANDARD marks nothing.
     */
    private void applyStorageClasses(List<COSStorageClass> storageClasses) {
        if (storageClasses == null || storageClasses.size() <= 0) {
            return;
        }

        if (storageClasses.contains(COSStorageClass.STANDARD)) {
            standardText.setSelected(true);
        }
        if (storageClasses.contains(COSStorageClass.STANDARD_IA)) {
            standardIaText.setSelected(true);
        }
        if (storageClasses.contains(COSStorageClass.INTELLIGENT_TIERING)) {
            intelligentTieringText.setSelected(true);
        }
        if (storageClasses.contains(COSStorageClass.ARCHIVE)) {
            archiveText.setSelected(true);
        }
        if (storageClasses.contains(COSStorageClass.DEEP_ARCHIVE)) {
            deepArchiveText.setSelected(true);
        }
    }

    /**
     * Reads the shared setting so that exactly one of the two scope views is selected.
     */
    private void updateScopeSelection() {
        if (ComponentHolder.getInstance().getBrowseSettings().allFilesScope.getValue()) {
            allFilesText.setSelected(true);
            currentDirText.setSelected(false);
        } else {
            currentDirText.setSelected(true);
            allFilesText.setSelected(false);
        }
    }

    /**
     * Each listener resets the other three views to NONE when its own view gets a real order,
     * keeping at most one active sort. It then rewrites the sort on the working filter.
     */
    private void bindListeners() {
        modifyTimeView.setListener(new CosLiftView.StatusListener() {
            @Override
            public void onStatusChanged(FilterOptions.SortOrder sortOrder) {
                if (sortOrder != FilterOptions.SortOrder.NONE) {
                    fileNameView.setStatus(FilterOptions.SortOrder.NONE);
                    fileSizeView.setStatus(FilterOptions.SortOrder.NONE);
                    fileTypeView.setStatus(FilterOptions.SortOrder.NONE);
                }
                notifyFilterChanged();
            }
        });
        fileNameView.setListener(new CosLiftView.StatusListener() {
            @Override
            public void onStatusChanged(FilterOptions.SortOrder sortOrder) {
                if (sortOrder != FilterOptions.SortOrder.NONE) {
                    modifyTimeView.setStatus(FilterOptions.SortOrder.NONE);
                    fileSizeView.setStatus(FilterOptions.SortOrder.NONE);
                    fileTypeView.setStatus(FilterOptions.SortOrder.NONE);
                }
                notifyFilterChanged();
            }
        });
        fileSizeView.setListener(new CosLiftView.StatusListener() {
            @Override
            public void onStatusChanged(FilterOptions.SortOrder sortOrder) {
                if (sortOrder != FilterOptions.SortOrder.NONE) {
                    modifyTimeView.setStatus(FilterOptions.SortOrder.NONE);
                    fileNameView.setStatus(FilterOptions.SortOrder.NONE);
                    fileTypeView.setStatus(FilterOptions.SortOrder.NONE);
                }
                notifyFilterChanged();
            }
        });

        fileTypeView.setListener(new CosLiftView.StatusListener() {
            @Override
            public void onStatusChanged(FilterOptions.SortOrder sortOrder) {
                if (sortOrder != FilterOptions.SortOrder.NONE) {
                    modifyTimeView.setStatus(FilterOptions.SortOrder.NONE);
                    fileNameView.setStatus(FilterOptions.SortOrder.NONE);
                    fileSizeView.setStatus(FilterOptions.SortOrder.NONE);
                }
                notifyFilterChanged();
            }
        });
    }

    /**
     * Checks the views in a fixed order, and the last one that is not NONE wins. If every view is
     * NONE, the field is null and the order is NONE. Example: only fileSizeView at DESC gives
     * FILE_SIZE and DESC.
     */
    private void notifyFilterChanged() {
        FilterOptions.SortField sortField = null;
        FilterOptions.SortOrder sortOrder = FilterOptions.SortOrder.NONE;
        if (modifyTimeView.getStatus() != FilterOptions.SortOrder.NONE) {
            sortField = FilterOptions.SortField.MODIFY_TIME;
            sortOrder = modifyTimeView.getStatus();
        }
        if (fileNameView.getStatus() != FilterOptions.SortOrder.NONE) {
            sortField = FilterOptions.SortField.FILE_NAME;
            sortOrder = fileNameView.getStatus();
        }
        if (fileSizeView.getStatus() != FilterOptions.SortOrder.NONE) {
            sortField = FilterOptions.SortField.FILE_SIZE;
            sortOrder = fileSizeView.getStatus();
        }
        if (fileTypeView.getStatus() != FilterOptions.SortOrder.NONE) {
            sortField = FilterOptions.SortField.FILE_TYPE;
            sortOrder = fileTypeView.getStatus();
        }

        filter.setSortField(sortField);
        filter.setSortOrder(sortOrder);
    }

    /**
     * Sets only the view that matches the field. A null field leaves all four at the NONE that
     * resetStatus set.
     */
    private void applySortState(FilterOptions.SortField sortField, FilterOptions.SortOrder sortOrder) {
        // 1.Sort
        if (sortField == FilterOptions.SortField.MODIFY_TIME) {
            if (sortOrder == FilterOptions.SortOrder.NONE) {
                modifyTimeView.setStatus(FilterOptions.SortOrder.NONE);
            } else if (sortOrder == FilterOptions.SortOrder.DESC) {
                modifyTimeView.setStatus(FilterOptions.SortOrder.DESC);
            } else if(sortOrder == FilterOptions.SortOrder.ASC) {
                modifyTimeView.setStatus(FilterOptions.SortOrder.ASC);
            }
        } else if (sortField == FilterOptions.SortField.FILE_NAME) {
            if (sortOrder == FilterOptions.SortOrder.NONE) {
                fileNameView.setStatus(FilterOptions.SortOrder.NONE);
            } else if (sortOrder == FilterOptions.SortOrder.DESC) {
                fileNameView.setStatus(FilterOptions.SortOrder.DESC);
            } else if(sortOrder == FilterOptions.SortOrder.ASC) {
                fileNameView.setStatus(FilterOptions.SortOrder.ASC);
            }
        } else if (sortField == FilterOptions.SortField.FILE_SIZE) {
            if (sortOrder == FilterOptions.SortOrder.NONE) {
                fileSizeView.setStatus(FilterOptions.SortOrder.NONE);
            } else if (sortOrder == FilterOptions.SortOrder.DESC) {
                fileSizeView.setStatus(FilterOptions.SortOrder.DESC);
            } else if(sortOrder == FilterOptions.SortOrder.ASC) {
                fileSizeView.setStatus(FilterOptions.SortOrder.ASC);
            }
        } else if (sortField == FilterOptions.SortField.FILE_TYPE) {
            if (sortOrder == FilterOptions.SortOrder.NONE) {
                fileTypeView.setStatus(FilterOptions.SortOrder.NONE);
            } else if (sortOrder == FilterOptions.SortOrder.DESC) {
                fileTypeView.setStatus(FilterOptions.SortOrder.DESC);
            } else if(sortOrder == FilterOptions.SortOrder.ASC) {
                fileTypeView.setStatus(FilterOptions.SortOrder.ASC);
            }
        }
    }

    /**
     * Reset comes first, so selections left over from an earlier filter do not remain.
     */
    private void restoreState(FilterOptions filter) {
        resetStatus();
        // 1.Scope
        updateScopeSelection();
        // 2.Sort
        applySortState(filter.getSortField(), filter.getSortOrder());
        // 3.Storage Class
        applyStorageClasses(filter.getStorageClasses());
    }

    /**
     * Scope is re-read on every call, even when the filter is unchanged, so the popup reflects the
     * current setting each time it is used.
     */
    public void setFilter(FilterOptions filter) {
        updateScopeSelection();
        // A null or equal filter keeps the current working copy and its selections, including
        // edits not yet confirmed.
        if (filter == null || filter.equals(this.filter)) {
            return;
        }
        restoreState(filter);
        // Stores the clone instead of the caller's object, so taps in the popup work on the copy.
        this.filter = filter.clone();
    }

    public void setCallback(FilterCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onClick(View v) {
        // For each storage toggle, the selection state before the flip decides between remove and
        // add; the view is flipped afterwards.
        int viewId = v.getId();
        // One button covers both STANDARD and MAZ_STANDARD, adding or removing them together;
        // Standard-IA works the same way with its MAZ pair.
        if (viewId == R.id.storageStandard) {
            // Standard Storage && Maz-Standard
            if (standardText.isSelected()) {
                filter.removeStorageClass(COSStorageClass.STANDARD);
                filter.removeStorageClass(COSStorageClass.MAZ_STANDARD);
            } else {
                filter.addStorageClass(COSStorageClass.STANDARD);
                filter.addStorageClass(COSStorageClass.MAZ_STANDARD);
            }
            standardText.setSelected(!standardText.isSelected());
        } else if (viewId == R.id.storageStandardIa) {
            // Standard-IA && Maz-Standard-IA
            if (standardIaText.isSelected()) {
                filter.removeStorageClass(COSStorageClass.STANDARD_IA);
                filter.removeStorageClass(COSStorageClass.MAZ_STANDARD_IA);
            } else {
                filter.addStorageClass(COSStorageClass.STANDARD_IA);
                filter.addStorageClass(COSStorageClass.MAZ_STANDARD_IA);
            }
            standardIaText.setSelected(!standardIaText.isSelected());
        } else if (viewId == R.id.storageIntelligentTiering) {
            // Intelligent Tiering
            if (intelligentTieringText.isSelected()) {
                filter.removeStorageClass(COSStorageClass.INTELLIGENT_TIERING);
            } else {
                filter.addStorageClass(COSStorageClass.INTELLIGENT_TIERING);
            }
            intelligentTieringText.setSelected(!intelligentTieringText.isSelected());
        } else if (viewId == R.id.storageArchive) {
            // ARCHIVE
            if (archiveText.isSelected()) {
                filter.removeStorageClass(COSStorageClass.ARCHIVE);
            } else {
                filter.addStorageClass(COSStorageClass.ARCHIVE);
            }
            archiveText.setSelected(!archiveText.isSelected());
        } else if (viewId == R.id.storageDeepArchive) {
            // DEEP ARCHIVE
            if (deepArchiveText.isSelected()) {
                filter.removeStorageClass(COSStorageClass.DEEP_ARCHIVE);
            } else {
                filter.addStorageClass(COSStorageClass.DEEP_ARCHIVE);
            }
            deepArchiveText.setSelected(!deepArchiveText.isSelected());
        } else if (viewId == R.id.scopeAllFiles) {
            // all files
            allFilesText.setSelected(true);
            currentDirText.setSelected(false);
        } else if (viewId == R.id.scopeCurrentDir) {
            // current dir
            currentDirText.setSelected(true);
            allFilesText.setSelected(false);
        } else if (viewId == R.id.filterReset) {
            // 重置 reset
            if (callback != null) {
                callback.onFilterConfirmed(new FilterOptions());
            }

            ComponentHolder.getInstance().getBrowseSettings().allFilesScope.setValue(true);

            dismiss();
        } else if (viewId == R.id.filterDone) {
            // 完成 done
            if (callback != null) {
                callback.onFilterConfirmed(filter);
            }

            ComponentHolder.getInstance().getBrowseSettings().allFilesScope.setValue(allFilesText.isSelected());

            dismiss();
        }
    }

    /**
     * Receives the chosen filter from Done, or a new default one from Reset.
     */
    public interface FilterCallback {
        void onFilterConfirmed(FilterOptions filter);
    }
}
