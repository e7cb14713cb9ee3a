/*
 * Root page of the favorites screen. It builds on ResourceActionsFragment and supplies the layout,
 * the adapter, the toolbar setup and a FavoritesViewModel. Refresh, load-more and the action
 * button do nothing, canRefreshNow returns false and the empty view is turned off. The list
 * therefore shows only what the view model emits.
 */
package com.qcloud.cos.browse.resource.favorites;

import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.resource.ListResult;
import com.qcloud.cos.base.ui.ui.list.HeaderFooterAdapter;
import com.qcloud.cos.base.ui.ui.toolbar.BrowserToolbar;
import com.qcloud.cos.base.ui.ui.toolbar.ToolbarView;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.resource.actions.ResourceActionsFragment;
import com.qcloud.cos.browse.resource.list.PathItem;
import com.qcloud.cos.browse.resource.listing.SearchableListViewModel;

public class FavoritesFragment extends ResourceActionsFragment {
    private BrowserToolbar toolbar;

    public FavoritesFragment() {
        // autoObserve is turned off in the constructor so the setting is already in place before
        // the base class's setup code runs.
        autoObserve = false;
    }

    @Override
    protected void onDataLoaded(ListResult<PathItem> listResult, boolean fullLoading) {
        // Background tip style 9 is turned on only after a full load that succeeded, and turned
        // off in every other case.
        setBackgroundTipStyle(9, fullLoading && listResult.status == ListResult.ListStatus.SUCCESS);
    }

    @Override
    protected HeaderFooterAdapter<PathItem> createAdapter() {
        // The adapter is also kept in browseAdapter for the base class.
        this.browseAdapter = new FavoritesAdapter();
        return this.browseAdapter;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        toolbar = view.findViewById(R.id.browserToolbar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_favorites_fragment;
    }

    @Override
    protected void onBeforeListSetup() {
        super.onBeforeListSetup();
        toolbar.setTitle(CosApplication.getInstance().getString(R.string.favoritesTitle));
        // The toolbar shows the batch menu on the favorites root page.
        toolbar.showBatchMenu();

        toolbar.setOnBackClickListener(new ToolbarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                // Back is routed to the activity's own handling. With this page on top and the
                // pager not settling, that handling finishes the activity.
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void loadMore() {

    }

    @Override
    protected void onActionButtonClick() {

    }

    @Override
    protected boolean canRefreshNow() {
        // With refresh disabled here, refresh() is never expected to do anything.
        return false;
    }

    @Override
    protected boolean shouldShowEmptyView() {
        return false;
    }

    @Override
    protected SearchableListViewModel createListViewModel() {
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it survives
        // configuration changes for as long as the fragment does.
        return ViewModelProviders.of(this).get(FavoritesViewModel.class);
    }
}
