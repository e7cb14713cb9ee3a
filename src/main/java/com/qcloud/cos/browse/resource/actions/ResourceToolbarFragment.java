/*
 * Lists the items under a bucket path, with a toolbar on top and a multi-select bar that replaces
 * it in select mode. ObjectVersionViewModel supplies the list: loadMore asks it for the next
 * versions, refresh cancels its pending requests, and the action button opens
 * ResourceSearchFragment at the same region, bucket and prefix. The view model field is protected,
 * so a subclass can assign its own view model in createListViewModel and still use the logic here.
 */
package com.qcloud.cos.browse.resource.actions;

import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.qcloud.cos.base.ui.component.MultiSelectView;
import com.qcloud.cos.base.ui.ui.toolbar.BrowserToolbar;
import com.qcloud.cos.base.ui.ui.toolbar.ToolbarView;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.base.ui.util.ViewUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.resource.listing.ObjectVersionViewModel;
import com.qcloud.cos.browse.resource.listing.SearchableListViewModel;

import app.track.event.TrackHelper;

public class ResourceToolbarFragment extends VersionListFragment {

    /**
     * Set in createListViewModel and read by onBeforeListSetup, loadMore, refresh and
     * onActionButtonClick, so it must be assigned before any of those runs.
     */
    protected ObjectVersionViewModel viewModel;
    private BrowserToolbar toolbar;
    private MultiSelectView multiSelectView;

    private void setBarsVisible(boolean toolbarVisible, boolean multiSelectViewVisible) {
        ViewUtils.setVisible(toolbar, toolbarVisible);
        ViewUtils.setVisible(multiSelectView, multiSelectViewVisible);
    }

    @Override
    protected void loadMore() {
        viewModel.requestNextVersions();
    }

    @Override
    protected void refresh() {
        // Refresh only cancels the view model's requests; no new request is made here.
        viewModel.cancelRequests();
    }

    @Override
    protected void onSelectionUpdated(int selectCount, int totalCount) {
        super.onSelectionUpdated(selectCount, totalCount);
        multiSelectView.updateState(totalCount, selectCount <= totalCount);
    }

    @Override
    protected void onActionButtonClick() {
        // Passes the region, bucket and prefix of the current bucket path on to startFragment with
        // the new search screen.
        startFragment(new ResourceSearchFragment(), viewModel.getBucketPath().region, viewModel.getBucketPath().bucket, viewModel.getBucketPath().prefix);
    }

    @Override
    protected void setSelectMode(boolean selectMode) {
        super.setSelectMode(selectMode);
        // The toolbar and the bar are always shown opposite each other: entering select mode shows
        // the bar, leaving it shows the toolbar.
        setBarsVisible(!selectMode, selectMode);
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        toolbar = rootView.findViewById(R.id.toolbar);
        multiSelectView = rootView.findViewById(R.id.multiSelectView);
        TrackHelper.reportFileHistoryVersionPageView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_version_list;
    }

    @Override
    protected void onBeforeListSetup() {
        super.onBeforeListSetup();
        String path = viewModel.getBucketPath().prefix;
        // The back text is the bucket name when the prefix is null or empty, otherwise the file
        // name taken from the prefix.
        String name = TextUtils.isEmpty(path) ? viewModel.getBucketPath().bucket : PathUtils.getFileName(path);
        toolbar.setBackText(name);
        bindToolbar(toolbar);
        toolbar.setShowMore(false);
        toolbar.setOnBackClickListener(new ToolbarView.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.setOnAction1FireListener(new ToolbarView.OnActionFireListener() {
            @Override
            public boolean onFire(View view) {
                showFolderOptions();
                return true;
            }
        });
        toolbar.setOnAction3FireListener(new ToolbarView.OnActionFireListener() {
            @Override
            public boolean onFire(View view) {
                setSelectMode(true);
                return true;
            }
        });
        multiSelectView.setOnSelectClickListener(new MultiSelectView.OnSelectClickListener() {
            @Override
            public void onCancel() {
                // Cancel here only ends select mode, so the user stays on the list, unlike the
                // search screens where it goes back.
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
    }

    @Override
    protected SearchableListViewModel createListViewModel() {
        viewModel = ViewModelProviders.of(this).get(ObjectVersionViewModel.class);
        return viewModel;
    }

    @Override
    protected boolean shouldShowEmptyView() {
        return true;
    }

}
