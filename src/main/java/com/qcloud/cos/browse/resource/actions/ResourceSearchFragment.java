/*
 * Searches the resources under the view model's bucket path with the same three panels as the
 * object search: a search box, a result header and a multi-select bar. Queries go through the
 * search listener to ResourceSearchViewModel, with one tracking event per submit. Loaded results
 * update the count and the title in onBeforeLoadState. Unlike the object search, setSelectMode
 * itself swaps the header and the multi-select bar, so the panels follow every change of select
 * mode. Refresh, paging and the empty view are turned off.
 */
package com.qcloud.cos.browse.resource.actions;

import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.qcloud.cos.base.ui.SimpleSearchBox;
import com.qcloud.cos.base.ui.component.MultiSelectView;
import com.qcloud.cos.base.ui.component.SearchResultView;
import com.qcloud.cos.base.ui.resource.ListResult;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.base.ui.util.ViewUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.resource.list.FolderItem;
import com.qcloud.cos.browse.resource.listing.ResourceSearchViewModel;
import com.qcloud.cos.browse.resource.listing.SearchableListViewModel;

import app.track.event.TrackHelper;
import f.d.a.a.l.util.ActivityBridge;

public class ResourceSearchFragment extends VersionListFragment {

    private ResourceSearchViewModel viewModel;
    private SimpleSearchBox searchBox;
    private SearchResultView resultView;
    private MultiSelectView multiSelectView;

    private void setPanelsVisible(boolean searchBoxVisible, boolean resultViewVisible, boolean multiSelectViewVisible) {
        ViewUtils.setVisible(searchBox, searchBoxVisible);
        ViewUtils.setVisible(resultView, resultViewVisible);
        ViewUtils.setVisible(multiSelectView, multiSelectViewVisible);
    }

    @Override
    protected void onDataLoaded(ListResult<FolderItem> result, boolean fromRefresh) {
        // Statuses other than SUCCESS use tip style 5 and success uses style 2, with fromRefresh
        // passed through.
        if (result.status != ListResult.ListStatus.SUCCESS) {
            setBackgroundTipStyle(5, fromRefresh);
        } else {
            setBackgroundTipStyle(2, fromRefresh);
        }
    }

    @Override
    protected void onSelectionUpdated(int selectCount, int totalCount) {
        super.onSelectionUpdated(selectCount, totalCount);
        multiSelectView.updateState(totalCount, selectCount <= totalCount);
    }

    @Override
    protected void setSelectMode(boolean selectMode) {
        super.setSelectMode(selectMode);
        // Entering select mode hides the header and shows the bar, leaving it does the reverse,
        // and the search box stays hidden either way.
        setPanelsVisible(false, !selectMode, selectMode);
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        // The casts throw ClassCastException if the layout's views under these ids are of other
        // types.
        this.searchBox = (SimpleSearchBox) rootView.findViewById(R.id.searchBox);
        this.resultView = (SearchResultView) rootView.findViewById(R.id.searchResultView);
        this.multiSelectView = (MultiSelectView) rootView.findViewById(R.id.multiSelectView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_versions;
    }

    @Override
    protected void onBeforeListSetup() {
        super.onBeforeListSetup();
        resultView.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        resultView.setOnActionClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Sets the same panel state that setSelectMode(true)
                                                    // sets right after, so the two steps agree.
                                                    setPanelsVisible(false, false, true);
                                                    setSelectMode(true);
                                                }
                                            }
        );
        multiSelectView.setOnSelectClickListener(new MultiSelectView.OnSelectClickListener() {
            @Override
            public void onCancel() {
                // Cancel in the multi-select bar leaves the screen via onBackPressed rather than
                // calling setSelectMode(false).
                onBackPressed();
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
    }

    @Override
    public void onPause() {
        super.onPause();
        // Host navigation is shown while paused and hidden while resumed.
        ActivityBridge.applyNavigateVisible(getActivity(), View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityBridge.applyNavigateVisible(getActivity(), View.GONE);
    }

    @Override
    protected void onBeforeLoadState(ListResult<FolderItem> result) {
        super.onBeforeLoadState(result);
        // Only ERROR is skipped; countSelectedSize supplies both the search box count and the
        // header count.
        if (result.status != ListResult.ListStatus.ERROR) {
            // The flag is true only for SUCCESS.
            searchBox.setResultCount(countSelectedSize(result.items), result.status == ListResult.ListStatus.SUCCESS);
            String fileName = PathUtils.getFileName(viewModel.getBucketPath().prefix);
            // The title is the file name from the bucket path's prefix, or the bucket name when
            // that file name is null or empty.
            String title = TextUtils.isEmpty(fileName) ? viewModel.getBucketPath().bucket : fileName;
            resultView.setResult(title, countSelectedSize(result.items));
        }
    }

    @Override
    protected void refresh() {
    }

    @Override
    protected SearchableListViewModel createListViewModel() {
        // Scoped to this fragment, so the instance survives configuration changes while the
        // fragment lives.
        viewModel = ViewModelProviders.of(this).get(ResourceSearchViewModel.class);
        return viewModel;
    }

    @Override
    public void onFocusChanged(boolean focused) {
        super.onFocusChanged(focused);
        if (focused) {
            // Uses the same history key string as the object search screen.
            searchBox.setHistoryKey("searchObjects");
            searchBox.bindFocusAndKeyListeners();
            searchBox.setOnSearchListener(new SimpleSearchBox.SearchListener() {
                @Override
                public void onSubmit(String text, SimpleSearchBox.MediaType mediaType) {
                    // Each submit reports one search event whatever the media type, then passes
                    // the type and then the text to the view model.
                    TrackHelper.reportSearchFile();
                    viewModel.setSearchBox(mediaType);
                    viewModel.search(text);
                }

                @Override
                public void onStop() {
                    // Stopping clears the search in the view model; with no items left, the tip
                    // shows style 2 flagged as from a refresh, and the header is shown again.
                    viewModel.clearSearch();
                    if (getItemCount() == 0) {
                        setBackgroundTipStyle(2, true);
                    }
                    setPanelsVisible(false, true, false);
                }

                @Override
                public void onStart() {
                    setPanelsVisible(false, true, false);
                }

                @Override
                public void onBack() {
                    onBackPressed();
                }

                @Override
                public void onQueryChanged(String text) {
                }
            });
        }
    }

    @Override
    protected void loadMore() {

    }

    @Override
    protected void onActionButtonClick() {

    }

    @Override
    protected boolean canRefreshNow() {
        return false;
    }

    @Override
    protected boolean canScrollLoad() {
        return false;
    }

    @Override
    protected boolean shouldShowEmptyView() {
        return false;
    }

}
