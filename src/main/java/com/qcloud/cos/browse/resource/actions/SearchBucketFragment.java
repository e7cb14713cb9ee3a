/*
 * Runs a search page whose submitted text becomes the tag key on TagResourceViewModel; loaded
 * results only change the background tip. Each time the page gains focus, the search box gets its
 * history key and listeners and the host's navigation is hidden. Navigation is shown again on
 * losing focus. Refresh from the UI and scroll loading are off and the empty view is hidden, while
 * refresh() itself forwards to the view model.
 */
package com.qcloud.cos.browse.resource.actions;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.qcloud.cos.base.ui.SimpleSearchBox;
import com.qcloud.cos.base.ui.resource.ListResult;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.resource.list.RegionItem;
import com.qcloud.cos.browse.resource.listing.SearchableListViewModel;
import com.qcloud.cos.browse.resource.listing.TagResourceViewModel;

import f.d.a.a.l.util.ActivityBridge;

public class SearchBucketFragment extends ResourceListFragment {

    private TagResourceViewModel viewModel;
    private SimpleSearchBox searchBox;

    private void setupSearchBox() {
        searchBox.setHistoryKey("searchBucket");
        searchBox.bindFocusAndKeyListeners();
        // The observer does nothing with the text; it is tied to this fragment's lifecycle.
        searchBox.getQueryData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
            }
        });
        searchBox.setOnSearchListener(new SimpleSearchBox.SearchListener() {
            @Override
            public void onSubmit(String text, SimpleSearchBox.MediaType mediaType) {
                // Only submit and back do anything: the media type is ignored here, and start,
                // stop and query changes are empty.
                viewModel.setTagKey(text);
            }

            @Override
            public void onQueryChanged(String text) {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onBack() {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDataLoaded(ListResult<RegionItem> result, boolean fromRefresh) {
        // Tip style 2 is always used; the refresh flag is true only for a successful refresh, so a
        // failed refresh passes false.
        if (fromRefresh && result.status == ListResult.ListStatus.SUCCESS) {
            setBackgroundTipStyle(2, true);
        } else {
            setBackgroundTipStyle(2, false);
        }
    }

    @Override
    protected void refresh() {
        viewModel.refresh();
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        searchBox = rootView.findViewById(R.id.searchBox);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_bucket;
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

    @Override
    protected void onBeforeListSetup() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        // Without arguments, the view model keeps its current inAlbumBackup value; with arguments,
        // a missing isSearchBucketTag reads as false.
        if (getArguments() != null) {
            viewModel.inAlbumBackup = getArguments().getBoolean("isSearchBucketTag", false);
        }
        // Reads viewModel and searchBox, so createListViewModel and bindViews must already have
        // run; the hint is the bucket hint when inAlbumBackup is true and the object hint
        // otherwise.
        searchBox.setHint(viewModel.inAlbumBackup ? R.string.searchBucketHint : R.string.searchObjectHint);
    }

    @Override
    protected SearchableListViewModel createListViewModel() {
        viewModel = ViewModelProviders.of(this).get(TagResourceViewModel.class);
        return viewModel;
    }

    @Override
    public void onFocusChanged(boolean focused) {
        super.onFocusChanged(focused);
        // the activity's navigation is hidden while this page has focus
        if (focused) {
            setupSearchBox();
            ActivityBridge.applyNavigateVisible(getActivity(), View.GONE);
        } else {
            ActivityBridge.applyNavigateVisible(getActivity(), View.VISIBLE);
        }
    }

    @Override
    protected void loadMore() {

    }

}
