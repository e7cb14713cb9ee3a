/*
 * Shows the objects of one bucket folder as a list or a three-column grid, and connects the
 * toolbar, the sort/filter popup and the selection bar to an ObjectSortViewModel.
 * createListViewModel creates that view model, and initHelpers, readArguments and
 * onBeforeListSetup all use it, so it must exist before they run. Paging, retries and filter
 * choices go to the view model. In readArguments, its filter and enabled-state LiveData are
 * observed: the first cancels the page in flight, the second swaps the adapter mode and layout
 * manager. showTransferDialog opens another instance of this fragment at the tapped item's path.
 */
package com.qcloud.cos.browse.resource.actions;

import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qcloud.cos.base.coslib.db.bucket.CosObject;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.MultiSelectBar;
import com.qcloud.cos.base.ui.resource.ListResult;
import com.qcloud.cos.base.ui.ui.toolbar.BrowserToolbar;
import com.qcloud.cos.base.ui.ui.toolbar.ToolbarView;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.component.StorageFilterPopup;
import com.qcloud.cos.browse.resource.adapter.BrowseListAdapter;
import com.qcloud.cos.browse.resource.filter.FilterOptions;
import com.qcloud.cos.browse.resource.list.PathItem;
import com.qcloud.cos.browse.resource.listing.ObjectSortViewModel;
import com.qcloud.cos.browse.resource.listing.SearchableListViewModel;

import app.track.event.TrackHelper;
import app.cos.lib.core.BrowserEndpoint;

public class ResourceListFragment2 extends ResourceActionsFragment implements StorageFilterPopup.FilterCallback {
    /**
     * Assigned in createListViewModel and scoped to this fragment; it supplies the current and
     * default paths, the filter, the layout state and the paging calls.
     */
    protected ObjectSortViewModel objectSortViewModel;
    /**
     * Assigned in bindViews; hideProgress, onSelectionUpdated and onBeforeListSetup all call into
     * it, so bindViews has to run before them.
     */
    protected BrowserToolbar toolbar;
    /**
     * Created in initHelpers with this fragment as its callback, so a confirmed choice arrives in
     * onFilterConfirmed.
     */
    private StorageFilterPopup sortMenu;

    /**
     * Opens the object search for the folder currently shown, passing its region, bucket and path
     * (the empty view's Search button, as on the other list pages).
     */
    private void openUploadPage() {
        ObjectSearchFragment targetTask =
                new ObjectSearchFragment();
        startFragment(targetTask, objectSortViewModel.getCurrentPath().region
                , objectSortViewModel.getCurrentPath().bucket, objectSortViewModel.getCurrentPath().prefix);
    }


    /**
     * Sets the first layout from the enabled state: true gives a one-column list and false a
     * three-column grid. The enabled-state observer in readArguments makes the same choice later,
     * so both paths must stay in step.
     */
    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        Boolean enabledState = objectSortViewModel.getEnabledState().getValue();
        if (enabledState) {
            return new LinearLayoutManager(getContext());
        } else {
            return new GridLayoutManager(getContext(), 3);
        }
    }


    /**
     * Starts a new instance of this fragment at the item's region, bucket and path, and passes
     * this view model's default path and recursive flag along unchanged.
     */
    @Override
    protected void showTransferDialog(PathItem item) {
        CosObject bucket = item.entry;
        ResourceListFragment2 fragment = new ResourceListFragment2();
        startFragmentWithShare(fragment, bucket.region, bucket.bucket, bucket.path,
                objectSortViewModel.getDefaultPath().region, objectSortViewModel.getDefaultPath().bucket, objectSortViewModel.getDefaultPath().prefix,
                objectSortViewModel.isRecursive());
    }


    /**
     * After the base class hides progress, the toolbar is put back to its default view.
     */
    @Override
    protected void hideProgress() {
        super.hideProgress();
        toolbar.resetToDefaultView();
    }


    @Override
    protected void onFabClick(View view) {
        // popup filter menu
        FilterOptions filterOptions = objectSortViewModel.getFilterState().getValue();
        // Loads the view model's current filter into the popup before each showing, then drops it
        // 10 below the button.
        sortMenu.setFilter(filterOptions);
        sortMenu.showAsDropDown(view, 0, 10);
    }


    /**
     * Uses tip style 3 when no filter is set and style 2 when one is. The flag is true only when
     * items exist and the status is SUCCESS, so a failed load with items left over still passes
     * false.
     */
    @Override
    protected void onDataLoaded(ListResult<PathItem> pathItemListResult, boolean hasItems) {
        boolean isFilterEmpty = objectSortViewModel.isFilterEmpty();
        if(isFilterEmpty) {
            setBackgroundTipStyle(3, hasItems && pathItemListResult.status == ListResult.ListStatus.SUCCESS);
        } else {
            setBackgroundTipStyle(2, hasItems && pathItemListResult.status == ListResult.ListStatus.SUCCESS);
        }
    }


    @Override
    protected void loadMore() {
        objectSortViewModel.requestNextPage();
    }


    @Override
    protected void refresh() {
        objectSortViewModel.retryPage();
    }


    /**
     * Passes the new count and whether the selection shrank. For example, going from 5 selected to
     * 4 sends (4, true), and going from 4 to 5 sends (5, false).
     */
    @Override
    protected void onSelectionUpdated(int prevSize, int currSize) {
        super.onSelectionUpdated(prevSize, currSize);
        toolbar.updateSelection(currSize, currSize < prevSize);
    }


    @Override
    protected void onActionButtonClick() {
        openUploadPage();
    }


    /**
     * Opens ResourceToolbarFragment at the region, bucket and prefix now shown; the toolbar's
     * choose item reaches it on a long press.
     */
    protected void openFilePicker() {
        ResourceToolbarFragment fragment = new ResourceToolbarFragment();
        BrowserEndpoint bucket = objectSortViewModel.getCurrentPath();
        startFragment(fragment, bucket.region, bucket.bucket, bucket.prefix);
    }

    /**
     * 排序发生更改
     */
    @Override
    public void onFilterConfirmed(FilterOptions filter) {
        BrowseListAdapter adapter = (BrowseListAdapter) getAdapter();
        int count = adapter.getDataSize();
        // 已加载的数据不超过 999 条且没有更多数据时，只对已加载的数据重新排序；否则重新查询
        if(count > 999 || objectSortViewModel.hasMore()) {
            // The reload warning appears only when a sort field is set or at least one storage
            // class is chosen; otherwise the reload happens silently.
            if(filter.getSortField() != null || (filter.getStorageClasses() != null && filter.getStorageClasses().size() > 0)) {
                CosApplication.getInstance().showToast(R.string.filter_reload_tip);
            }

            objectSortViewModel.setFilter(filter.clone(), true);
        } else {
            objectSortViewModel.setFilter(filter.clone(), false);
        }
    }

    @Override
    protected void handleLoadState(ListResult<PathItem> pathItemListResult) {
        super.handleLoadState(pathItemListResult);
        // After the base handling, the empty view is shown whenever a filter is active, whatever
        // the load result was.
        if(!objectSortViewModel.isFilterEmpty()) {
            showEmptyView();
        }
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        toolbar = view.findViewById(R.id.toolbar);
        // A file-list page view is reported each time the views are bound.
        TrackHelper.reportFileListPageView();
    }

    /**
     * Reads the filter state from objectSortViewModel, so the view model must already exist here.
     */
    @Override
    protected void initHelpers() {
        super.initHelpers();
        // The popup starts with the filter the view model holds at this point.
        sortMenu = new StorageFilterPopup(getContext(), objectSortViewModel.getFilterState().getValue());
        sortMenu.setCallback(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_resource_list;
    }


    @Override
    protected void onBeforeListSetup() {
        super.onBeforeListSetup();
        String path = this.objectSortViewModel.getCurrentPath().prefix;
        // The title is the bucket name at the bucket root, where the prefix is empty, and
        // otherwise the last name in the prefix from PathUtils.getFileName.
        final String name =
                TextUtils.isEmpty(path)
                        ? this.objectSortViewModel.getCurrentPath().bucket
                        : PathUtils.getFileName(path);
        this.toolbar.setBackText(name);

        bindToolbar(toolbar);
        toolbar.setOnAction1FireListener(new ToolbarView.OnActionFireListener() {
            @Override
            public boolean onFire(View v) {
                showAddMenu();
                return true;
            }
        });
        // A tap turns on selection mode, and a long press opens the page from openFilePicker.
        toolbar.setOnChooseItemClickListener(new BrowserToolbar.OnChooseItemClickListener() {
            @Override
            public void onItemClick(View v) {
                setSelectMode(true);
            }

            @Override
            public void onItemLongClick(View v) {
                openFilePicker();
            }
        });
        // The multi-select bar's action button turns selection mode off; select-all and
        // deselect-all go to the base class's selection helpers.
        toolbar.setOnMultiSelectListener(new MultiSelectBar.OnBatchSelectListener() {
            @Override
            public void onActionClick() {
                setSelectMode(false);
            }

            @Override
            public void onSelectAll() {
                selectAll();
            }

            @Override
            public void onDeselectAll() {
                clearSelection();
            }
        });
        toolbar.setOnBackClickListener(new ToolbarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    @Override
    protected void readArguments() {
        super.readArguments();
        // Each filter change cancels the page request in flight; issuing the next request is left
        // to the view model.
        objectSortViewModel.getFilterState().observe(this, new Observer<FilterOptions>() {
            @Override
            public void onChanged(FilterOptions filterOptions) {
                objectSortViewModel.cancelPage();
            }
        });

        // Keeps adapter mode and layout manager together: enabled means an expanded adapter in a
        // list, and disabled means a non-expanded adapter in a three-column grid.
        objectSortViewModel.getEnabledState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enabled) {
                BrowseListAdapter adapter = (BrowseListAdapter) getAdapter();
                if(enabled) {
                    adapter.setExpanded(true);
                    applyLayoutManager(new LinearLayoutManager(getContext()));
                } else {
                    adapter.setExpanded(false);
                    applyLayoutManager(new GridLayoutManager(getContext(), 3));
                }
            }
        });
    }


    @Override
    protected SearchableListViewModel createListViewModel() {
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it survives
        // configuration changes. The field is set here because the other methods read it directly.
        objectSortViewModel =
                ViewModelProviders.of(this)
                        .get(ObjectSortViewModel.class);
        return objectSortViewModel;
    }


    @Override
    protected boolean shouldShowEmptyView() {
        return true;
    }


    @Override
    protected boolean isActionVisible() {
        return true;
    }
}
