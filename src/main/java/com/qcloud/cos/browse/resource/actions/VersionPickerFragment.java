/*
 * Lets the user browse to a region, bucket and prefix and hands that location back to the calling
 * activity. FolderPickerViewModel, created in createListViewModel, holds the selected location,
 * which drives the toolbar text, the next pages and the returned result. Returning serialises a
 * BrowserEndpoint with Gson into the "browserEndpoint" extra, sets RESULT_OK and finishes the
 * activity, which is the form that copyObject and moveObject in the version list parse. Tapping a
 * folder opens a new picker one level down, and refresh, load-more and message changes all reload
 * the view model.
 */
package com.qcloud.cos.browse.resource.actions;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.google.gson.Gson;
import com.qcloud.cos.base.ui.SimpleDoubleButton;
import com.qcloud.cos.base.ui.ui.toolbar.BrowserToolbar;
import com.qcloud.cos.base.ui.ui.toolbar.ToolbarView;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.resource.adapter.BrowseListAdapter;
import com.qcloud.cos.browse.resource.list.PathItem;
import com.qcloud.cos.browse.resource.explorer.listing.FolderPickerViewModel;
import com.qcloud.cos.browse.resource.listing.SearchableListViewModel;

import app.cos.lib.core.BrowserEndpoint;

public class VersionPickerFragment extends ResourceActionsFragment {

    private BrowserToolbar toolbar;
    private SimpleDoubleButton doubleButton;
    /**
     * Set in createListViewModel; onBeforeListSetup and all later actions read the selected
     * location from it, so it must exist before they run.
     */
    private FolderPickerViewModel pickerViewModel;

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        toolbar = (BrowserToolbar) view.findViewById(R.id.toolbar);
        doubleButton = (SimpleDoubleButton) view.findViewById(R.id.doubleButton);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // The right button returns the current location, and the left button starts
        // createDirectory.
        doubleButton.setOnTwinClickListener(new SimpleDoubleButton.OnTwinClickListener() {
            @Override
            public void onRightClicked(View view) {
                returnSelectedVersion();
            }

            @Override
            public void onLeftClicked(View view) {
                createDirectory();
            }
        });
    }

    @Override
    protected boolean shouldShowEmptyView() {
        return false;
    }

    @Override
    protected SearchableListViewModel createListViewModel() {
        pickerViewModel = ViewModelProviders.of(this).get(FolderPickerViewModel.class);
        return pickerViewModel;
    }

    @Override
    protected void setupRecyclerView() {
        super.setupRecyclerView();
        final BrowseListAdapter browseListAdapter = (BrowseListAdapter) getAdapter();
        // The primary action on any row returns the location held by pickerViewModel, not the
        // tapped row's; the secondary action opens folders in a nested picker and any other item
        // with openItem.
        browseListAdapter.setListener(new BrowseListAdapter.BrowseActionListener() {
            @Override
            public void onPrimaryAction(PathItem item) {
                returnSelectedVersion();
            }

            @Override
            public void onSecondaryAction(PathItem item) {
                if (item.entry.isFolder()) {
                    showTransferDialog(item);
                } else {
                    openItem(item);
                }
            }
        });
    }

    @Override
    protected void onBeforeListSetup() {
        super.onBeforeListSetup();
        toolbar.showSelectAllMenu();
        toolbar.setOnBackClickListener(new ToolbarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // At the root, where the prefix is null or empty, the back text is the bucket name;
        // otherwise it is the file name of the prefix.
        String path = pickerViewModel.getSelectedObject().prefix;
        String backText = TextUtils.isEmpty(path) ?
                pickerViewModel.getSelectedObject().bucket : PathUtils.getFileName(path);
        toolbar.setBackText(backText);
        // Cancel finishes the activity without setting a result, so the caller does not receive
        // RESULT_OK.
        toolbar.setOnCancelClickListener(new ToolbarView.OnCancelClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * If the fragment is detached, getActivity is null and no result is set.
     */
    private void returnSelectedVersion() {
        Intent intent = new Intent();
        Gson gson = new Gson();
        BrowserEndpoint res = new BrowserEndpoint(pickerViewModel.getSelectedObject().region,
                pickerViewModel.getSelectedObject().bucket,
                pickerViewModel.getSelectedObject().prefix);
        String json = gson.toJson(res);
        intent.putExtra("browserEndpoint", json);
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * Replaces the transfer dialog with a nested picker at the folder's region, bucket and path.
     */
    @Override
    protected void showTransferDialog(PathItem item) {
        VersionPickerFragment fragment = new VersionPickerFragment();
        startFragment(fragment, item.entry.region, item.entry.bucket, item.entry.path);
    }

    @Override
    protected void onActionButtonClick() {
        openNextPage();
    }

    /**
     * Opens ObjectSearchFragment at the currently selected location.
     */
    private void openNextPage() {
        ObjectSearchFragment fragment = new ObjectSearchFragment();
        startFragment(fragment, pickerViewModel.getSelectedObject().region, pickerViewModel.getSelectedObject().bucket, pickerViewModel.getSelectedObject().prefix);
    }

    @Override
    protected void refresh() {
        pickerViewModel.reload();
    }

    @Override
    protected void onMessageChanged(String message) {
        super.onMessageChanged(message);
        // Reloads after a message change, such as a newly created folder, so that the list shows
        // it.
        pickerViewModel.reload();
    }

    @Override
    protected void loadMore() {
        pickerViewModel.loadNextPage();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.folder_picker;
    }
}
