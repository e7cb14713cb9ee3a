/*
 * Drives a search screen over objects at the view model's current path. A search box takes
 * queries, a result header shows the count and a title, and a multi-select bar takes over once the
 * user starts selecting. Each submitted query goes through the search listener, which records one
 * tracking event for its media type and then passes the type and text to ObjectSearchViewModel.
 * Loaded results come back through onBeforeLoadState and onDataLoaded. All three panels are
 * switched together by setPanelsVisible, and refresh, paging and the empty view are all turned
 * off.
 */
package com.qcloud.cos.browse.resource.actions;

import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.qcloud.cos.base.ui.SimpleSearchBox;
import com.qcloud.cos.base.ui.component.BrowserBackgroundTip;
import com.qcloud.cos.base.ui.component.MultiSelectView;
import com.qcloud.cos.base.ui.component.SearchResultView;
import com.qcloud.cos.base.ui.resource.ListResult;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.base.ui.util.ViewUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.resource.list.PathItem;
import com.qcloud.cos.browse.resource.listing.ObjectSearchViewModel;
import com.qcloud.cos.browse.resource.listing.SearchableListViewModel;

import app.track.event.TrackHelper;
import f.d.a.a.l.util.ActivityBridge;

public class ObjectSearchFragment extends ResourceActionsFragment {

    /**
     * Assigned in createListViewModel and read by the listeners and onBeforeLoadState, so it must
     * be set before any of them runs.
     */
    private ObjectSearchViewModel viewModel;
    private SimpleSearchBox searchBox;
    private SearchResultView resultView;
    private MultiSelectView multiSelectView;

    /**
     * Sets each panel's visibility in one call; every caller in this class passes false for the
     * search box, so this class only ever hides it.
     */
    private void setPanelsVisible(boolean searchBoxVisible, boolean resultViewVisible, boolean multiSelectViewVisible) {
        ViewUtils.setVisible(searchBox, searchBoxVisible);
        ViewUtils.setVisible(resultView, resultViewVisible);
        ViewUtils.setVisible(multiSelectView, multiSelectViewVisible);
    }

    @Override
    protected void hideProgress() {
        super.hideProgress();
        // Once loading ends, the result header is shown and the search box and multi-select bar
        // are hidden.
        setPanelsVisible(false, true, false);
    }

    @Override
    protected void onDataLoaded(ListResult<PathItem> result, boolean fromRefresh) {
        // Any status other than SUCCESS uses tip style 5 and success uses style 2; fromRefresh is
        // passed through unchanged.
        if (result.status != ListResult.ListStatus.SUCCESS) {
            setBackgroundTipStyle(5, fromRefresh);
        } else {
            setBackgroundTipStyle(2, fromRefresh);
        }
    }

    @Override
    protected void onSelectionUpdated(int selectCount, int totalCount) {
        super.onSelectionUpdated(selectCount, totalCount);
        // Passes the total and a flag computed as selectCount not exceeding totalCount; with 2 of
        // 5 selected this sends (5, true).
        multiSelectView.updateState(totalCount, selectCount <= totalCount);
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        // The casts assume the layout holds views of these types under these ids; a view of
        // another type throws ClassCastException here.
        this.searchBox = (SimpleSearchBox) rootView.findViewById(R.id.searchBox);
        this.resultView = (SearchResultView) rootView.findViewById(R.id.searchResultView);
        this.multiSelectView = (MultiSelectView) rootView.findViewById(R.id.multiSelectView);
        // A page-view event is reported each time the views are bound.
        TrackHelper.reportFileListSearchPageView();
    }

    @Override
    protected void setupBackgroundTip() {
        // Replaces the parent's tip setup without calling super; only a click on style 3 reacts,
        // calling confirmLeave with the current path, and other styles are ignored.
        getBackgroundTip().setOnActionAndStyleClickListener(new BrowserBackgroundTip.OnStyleClickListener() {
            @Override
            public void onStyleClick(View view, int style) {
                if (style == 3) {
                    confirmLeave(viewModel.getCurrentPath());
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_objects;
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
                // Hides the header and shows the multi-select bar before switching the list into
                // select mode; setSelectMode is not overridden here, so the swap to the bar is
                // made by this handler.
                setPanelsVisible(false, false, true);
                setSelectMode(true);
            }
        });
        multiSelectView.setOnSelectClickListener(new MultiSelectView.OnSelectClickListener() {
            @Override
            public void onCancel() {
                // Cancelling the selection leaves the screen through onBackPressed instead of only
                // ending select mode.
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
        // Host navigation is shown while paused and hidden while resumed, so it stays hidden only
        // while this screen is in the foreground.
        ActivityBridge.applyNavigateVisible(getActivity(), View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityBridge.applyNavigateVisible(getActivity(), View.GONE);
    }

    @Override
    protected void onBeforeLoadState(ListResult<PathItem> result) {
        super.onBeforeLoadState(result);
        // Error results and results without an item list leave the count and the header untouched.
        if (result.status != ListResult.ListStatus.ERROR && result.items != null) {
            // The second argument is true only for SUCCESS; a success with 3 items gives
            // setResultCount(3, true) and a header count of 3.
            searchBox.setResultCount(result.items.size(), result.status == ListResult.ListStatus.SUCCESS);
            String fileName = PathUtils.getFileName(viewModel.getCurrentPath().prefix);
            // The title falls back to the bucket name when the file name taken from the current
            // prefix is null or empty.
            String title = TextUtils.isEmpty(fileName) ? viewModel.getCurrentPath().bucket : fileName;
            resultView.setResult(title, result.items.size());
        }
    }

    @Override
    protected void refresh() {
    }

    @Override
    protected SearchableListViewModel createListViewModel() {
        // Scoped to this fragment through ViewModelProviders, so the same instance is returned
        // across configuration changes while the fragment lives.
        viewModel = ViewModelProviders.of(this).get(ObjectSearchViewModel.class);
        return viewModel;
    }

    @Override
    public void onFocusChanged(boolean focused) {
        super.onFocusChanged(focused);
        // The history key, key handling and search listener are set each time focus is gained, not
        // once.
        if (focused) {
            searchBox.setHistoryKey("searchObjects");
            searchBox.bindFocusAndKeyListeners();
            searchBox.setOnSearchListener(new SimpleSearchBox.SearchListener() {
                @Override
                public void onSubmit(String text, SimpleSearchBox.MediaType mediaType) {
                    // A null media type means a free-text query and is tracked as a custom search;
                    // each listed type reports its own event, and a type outside these cases
                    // reports nothing.
                    if (mediaType == null) {
                        TrackHelper.reportSearchCustomClick();
                    } else {
                        switch (mediaType) {
                            case FOLDER:
                                TrackHelper.reportSearchFolderClick();
                                break;
                            case DOCUMENT:
                                TrackHelper.reportSearchDocClick();
                                break;
                            case PHOTO:
                                TrackHelper.reportSearchImageClick();
                                break;
                            case AUDIO:
                                TrackHelper.reportSearchAudioClick();
                                break;
                            case VIDEO:
                                TrackHelper.reportSearchVideoClick();
                                break;
                            case OTHER:
                                TrackHelper.reportSearchOtherClick();
                                break;
                        }
                    }
                    // The media type is handed to the view model before search(text) is called
                    // with the query text.
                    viewModel.setSearchBox(mediaType);
                    viewModel.search(text);
                }

                @Override
                public void onStop() {
                    // Stopping resets the view model; if the list is then empty, the tip shows
                    // style 2 flagged as from a refresh, and the result header comes back.
                    viewModel.reset();
                    if (getItemCount() == 0) {
                        setBackgroundTipStyle(2, true);
                    }
                    setPanelsVisible(false, true, false);
                }

                @Override
                public void onStart() {
                    TrackHelper.reportFileListSearchDetailPageView();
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
