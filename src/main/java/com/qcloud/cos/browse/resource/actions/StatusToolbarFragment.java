/*
 * Reuses the toolbar version list with ObjectVersionListViewModel in place of the parent's view
 * model, plus its own background tip style. Scroll loading stays on, refresh from the UI is off,
 * and the empty view is hidden.
 */
package com.qcloud.cos.browse.resource.actions;

import androidx.lifecycle.ViewModelProviders;

import com.qcloud.cos.base.ui.resource.ListResult;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.resource.list.FolderItem;
import com.qcloud.cos.browse.resource.listing.ObjectVersionListViewModel;
import com.qcloud.cos.browse.resource.listing.SearchableListViewModel;

public class StatusToolbarFragment extends ResourceToolbarFragment {

    @Override
    protected void refresh() {
        viewModel.cancelRequests();
    }

    @Override
    protected void onDataLoaded(ListResult<FolderItem> result, boolean fromRefresh) {
        // Tip style 8 is used for every result; the refresh flag is true only for a successful
        // refresh.
        if (fromRefresh && result.status == ListResult.ListStatus.SUCCESS) {
            setBackgroundTipStyle(8, true);
        } else {
            setBackgroundTipStyle(8, false);
        }
    }

    @Override
    protected SearchableListViewModel createListViewModel() {
        // Stored in the inherited field, so ObjectVersionListViewModel must be a subtype of
        // ObjectVersionViewModel for this to compile.
        viewModel = ViewModelProviders.of(this).get(ObjectVersionListViewModel.class);
        return viewModel;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_version_list;
    }

    @Override
    protected boolean canRefreshNow() {
        return false;
    }

    @Override
    protected boolean canScrollLoad() {
        return true;
    }

    @Override
    protected boolean shouldShowEmptyView() {
        return false;
    }

}
