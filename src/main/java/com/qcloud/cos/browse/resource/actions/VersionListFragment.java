/*
 * Lists the object versions under a bucket path as folder rows, each holding file rows, and turns
 * taps into one of five bottom-sheet menus chosen by entry kind: add options, folder prefix,
 * delete marker, latest version or older version. Each menu action becomes a call on
 * folderViewModel, and the returned LiveData is observed with this fragment as the lifecycle
 * owner. Select mode, select-all and clear are copied onto every file row through applyItemState
 * before the base class updates its own state. The fields have a required order: bindViews sets
 * the views, readArguments sets folderViewModel and createAdapter sets versioningAdapter, all
 * before the menus and click handlers use them.
 */
package com.qcloud.cos.browse.resource.actions;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.coslib.api.result.BatchOperationResult;
import com.qcloud.cos.base.coslib.db.bucket.ListEntry;
import com.qcloud.cos.base.coslib.db.bucket.VersionListing;
import com.qcloud.cos.base.coslib.ui.BottomSheetMenuFragment;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.SimplePageIndicator;
import com.qcloud.cos.base.ui.resource.ListResult;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.component.BrowserBackgroundTip;
import com.qcloud.cos.base.ui.dialog.ConfirmDialog;
import com.qcloud.cos.base.ui.framework.PermissionCallback;
import com.qcloud.cos.base.ui.ui.list.HeaderFooterAdapter;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.base.ui.util.ViewUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ResourceIds;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.component.CreateDirectoryActivity;
import com.qcloud.cos.browse.resource.ObjectDetailActivity;
import com.qcloud.cos.browse.resource.adapter.VersioningAdapter;
import com.qcloud.cos.browse.resource.browse.views.ObjectVersioningView;
import com.qcloud.cos.browse.resource.list.FileItem;
import com.qcloud.cos.browse.resource.list.FolderItem;
import com.qcloud.cos.browse.resource.listing.FolderListViewModel;

import app.track.event.FileOperation;
import app.track.event.TrackHelper;
import app.util.MessageUtils;

import app.cos.lib.core.BrowserEndpoint;
import f.d.a.a.l.util.TimeUtils;

import java.text.ParseException;
import java.util.List;

public abstract class VersionListFragment
        extends BrowserListFragment<FolderItem, VersionListing> {

    /**
     * Made visible while select mode is on and hidden when it is off, in setSelectMode.
     */
    private View emptyView;
    /**
     * Acts as the batch button: a click opens the batch delete confirmation, and it is marked
     * selected while at least one item is selected.
     */
    private SimplePageIndicator pageIndicator;
    /**
     * The five menus are created and wired in onAfterInit and stay null until then; each show
     * method sets a header and the tapped entry as the tag before showing its menu.
     */
    private BottomSheetMenuFragment<FolderItem> folderOptions;
    /**
     * Kept from createAdapter so that selection, select-all and counting can walk its folder
     * items.
     */
    private VersioningAdapter versioningAdapter;
    /**
     * Cast from the base view model in readArguments; every menu action goes through it.
     */
    private FolderListViewModel folderViewModel;
    private BottomSheetMenuFragment<ListEntry> deleteMarkerOptions;
    private BottomSheetMenuFragment<ListEntry> commonPrefixOptions;
    private BottomSheetMenuFragment<ListEntry> versionOptions;
    private BottomSheetMenuFragment<ListEntry> latestVersionOptions;


    /**
     * Opens CreateDirectoryActivity with request code 10021 and, on RESULT_OK, creates the folder
     * whose name comes back in the "name" extra.
     */
    protected void createDirectory() {
        Intent intent = new Intent(getContext(), CreateDirectoryActivity.class);
        startActivityForResultWithListener(intent, 10021, new ActivityResultListener() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String path = data.getStringExtra("name");
                    // A result without a name extra has nothing to create.
                    if (path == null) {
                        return;
                    }
                    // Folder keys end in a slash: "photos" becomes "photos/", while "photos/"
                    // stays unchanged.
                    if (!path.endsWith("/")) {
                        path = path + "/";
                    }
                    // Copied into a final local so that the anonymous observer can read it.
                    final String newFolderPath = path;
                    folderViewModel.createFolder(path)
                            .observe(VersionListFragment.this,
                                    new Observer<Resource<Boolean>>() {
                                        @Override
                                        public void onChanged(Resource<Boolean> resource) {
                                            // An ERROR status shows the generic failure toast here
                                            // and, further down, the resource's own message as
                                            // well.
                                            if (resource != null && resource.status == Resource.ResourceStatus.ERROR) {
                                                CosApplication.getInstance().showToastText(getResources().getString(R.string.createFolderFailed));
                                            }
                                            if (resource == null)  {
                                                return;
                                            }
                                            // LOADING shows the loading dialog and SUCCESS or
                                            // ERROR hides it; SUCCESS then passes the new folder
                                            // path to onMessageChanged, and any other status
                                            // leaves the dialog as it is.
                                            if (resource.status == Resource.ResourceStatus.LOADING) {
                                                showLoadingDialog(true);
                                            } else {
                                                if (resource.status == Resource.ResourceStatus.SUCCESS) {
                                                    showLoadingDialog(false);
                                                    onMessageChanged(newFolderPath);
                                                } else if (resource.status == Resource.ResourceStatus.ERROR) {
                                                    showLoadingDialog(false);
                                                    MessageUtils.showMessage(getContext(), resource.message,
                                                            Toast.LENGTH_SHORT);
                                                }
                                            }
                                        }
                                    });
                }
            }
        });
    }

    /**
     * Builds the five menus after the base init and gives each a menu resource and a listener that
     * maps item ids to actions. Delete markers and common prefixes share delete_menu but lead to
     * different confirm flows.
     */
    @Override
    protected void onAfterInit() {
        super.onAfterInit();
        folderOptions = new BottomSheetMenuFragment<>();
        deleteMarkerOptions = new BottomSheetMenuFragment<>();
        commonPrefixOptions = new BottomSheetMenuFragment<>();
        versionOptions = new BottomSheetMenuFragment<>();
        latestVersionOptions = new BottomSheetMenuFragment<>();
        folderOptions.setMenuRes(R.menu.add_menu);
        deleteMarkerOptions.setMenuRes(R.menu.delete_menu);
        commonPrefixOptions.setMenuRes(R.menu.delete_menu);
        versionOptions.setMenuRes(R.menu.version_menu);
        latestVersionOptions.setMenuRes(R.menu.latest_version_menu);
        folderOptions.setListener(new BottomSheetMenuFragment.MenuListener<FolderItem>() {
            @Override
            public void onItemSelected(View v, int id, FolderItem item) {
                // Each upload choice is reported to TrackHelper before it starts, and every choice
                // targets the current bucket path.
                if (id == R.id.uploadCamera) {
                    TrackHelper.reportUploadCameraClick();
                    requestCameraPermission(folderViewModel.getBucketPath());

                } else if (id == R.id.uploadFile) {
                    TrackHelper.reportUploadFileClick();
                    confirmLeave(folderViewModel.getBucketPath());

                } else if (id == R.id.uploadLink) {
                    TrackHelper.reportUploadLinkClick();
                    pickFileWithoutUri(folderViewModel.getBucketPath());

                } else if (id == R.id.createFolder) {
                    createDirectory();
                }
            }

            @Override
            public void onCancel(FolderItem item) {

            }
        });
        deleteMarkerOptions.setListener(new BottomSheetMenuFragment.MenuListener<ListEntry>() {
            @Override
            public void onItemSelected(View v, int id, ListEntry item) {
                if (id == R.id.delete) {
                    confirmDelete(item);
                }
            }

            @Override
            public void onCancel(ListEntry item) {

            }
        });
        commonPrefixOptions.setListener(new BottomSheetMenuFragment.MenuListener<ListEntry>() {
            @Override
            public void onItemSelected(View v, int id, ListEntry item) {
                if (id == R.id.delete) {
                    // Only entries that report isFolder reach the folder delete; for any other
                    // entry the choice is ignored.
                    if (item != null && item.isFolder()) {
                        confirmDeleteFolder(item);
                    }
                }
            }

            @Override
            public void onCancel(ListEntry item) {

            }
        });
        latestVersionOptions.setListener(new BottomSheetMenuFragment.MenuListener<ListEntry>() {
            @Override
            public void onItemSelected(View v, int id, ListEntry item) {
                // The latest version also offers copy and move, which the older-version menu below
                // does not handle.
                if (id == R.id.copyLink) {
                    showObjectLink(item);
                } else if (id == R.id.download) {
                    requestDownload(item);
                } else if (id == R.id.copy) {
                    copyObject(item);
                } else if (id == R.id.move) {
                    moveObject(item);
                } else if (id == R.id.delete) {
                    confirmDelete(item);
                }
            }

            @Override
            public void onCancel(ListEntry item) {

            }
        });
        versionOptions.setListener(new BottomSheetMenuFragment.MenuListener<ListEntry>() {
            @Override
            public void onItemSelected(View v, int id, ListEntry item) {
                if (id == R.id.copyLink) {
                    showObjectLink(item);
                } else if (id == R.id.download) {
                    requestDownload(item);
                } else if (id == R.id.delete) {
                    confirmDelete(item);
                }
            }

            @Override
            public void onCancel(ListEntry item) {

            }
        });
        // pageIndicator must already have been set by bindViews, or this line throws a
        // NullPointerException.
        pageIndicator.setOnClickListener(v -> onBatchClick(v));
    }

    protected void showFolderOptions() {
        DialogFragmentUtils.show(getFragmentManager(), "addOptions", folderOptions);
    }

    /**
     * Does nothing outside select mode. Otherwise every file row stays in select mode but is
     * unselected, and then the base clears its own selection.
     */
    @Override
    protected void clearSelection() {
        if (!isInSelectMode()) {
            return;
        }
        for (FolderItem folderItem : versioningAdapter.getItems()) {
            for (FileItem fileItem : folderItem.files) {
                applyItemState(fileItem, true, false);
            }
        }
        super.clearSelection();
    }

    /**
     * The header shows the entry's file name with no time and carries the entry's COSUri.
     */
    protected void showCommonPrefixOptions(ListEntry folder) {
        commonPrefixOptions.setHeaderUri(PathUtils.getFileName(folder.key), null, COSUri.getInstanceFromObjectVersioningEntity(folder));
        commonPrefixOptions.setTag(folder);
        DialogFragmentUtils.show(getFragmentManager(), "commonPrefixMoreOptions", commonPrefixOptions);
    }

    /**
     * The header time is parsed as UTC from file.etag. If parsing fails, the stack trace is
     * printed and setHeaderUri is skipped entirely, but the tag is still set and the menu still
     * shows.
     */
    protected void showDeleteMarkerOptions(ListEntry file) {
        try {
            deleteMarkerOptions.setHeaderUri(PathUtils.getFileName(file.key),
                    TimeUtils.parseUtc(file.etag), COSUri.getInstanceFromObjectVersioningEntity(file));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        deleteMarkerOptions.setTag(file);
        DialogFragmentUtils.show(getFragmentManager(), "deleteMarkerMoreOptions", deleteMarkerOptions);
    }

    /**
     * Same header handling as the delete marker menu; a parse failure leaves the header unset.
     */
    protected void showLatestVersionOptions(ListEntry file) {
        try {
            latestVersionOptions.setHeaderUri(PathUtils.getFileName(file.key),
                    TimeUtils.parseUtc(file.etag), COSUri.getInstanceFromObjectVersioningEntity(file));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        latestVersionOptions.setTag(file);
        DialogFragmentUtils.show(getFragmentManager(), "latestVersionMoreOptions", latestVersionOptions);
    }

    /**
     * Turns background tip style 3 on only when a load succeeded with an empty list, and off
     * otherwise; setupBackgroundTip reacts to this style.
     */
    @Override
    protected void onDataLoaded(ListResult<FolderItem> result, boolean emptyList) {
        setBackgroundTipStyle(3,
                emptyList && result.status == ListResult.ListStatus.SUCCESS);
    }

    @Override
    protected void onSelectionUpdated(int itemTotal, int itemSelected) {
        // For example, 0 of 5 items selected clears the indicator's selected state, and 1 of 5
        // sets it.
        super.onSelectionUpdated(itemTotal, itemSelected);
        pageIndicator.setSelected(itemSelected > 0);
    }

    /**
     * Same header handling as the delete marker menu, for versions that are not the latest.
     */
    protected void showVersionOptions(ListEntry file) {
        try {
            versionOptions.setHeaderUri(PathUtils.getFileName(file.key),
                    TimeUtils.parseUtc(file.etag), COSUri.getInstanceFromObjectVersioningEntity(file));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        versionOptions.setTag(file);
        DialogFragmentUtils.show(getFragmentManager(), "versionMoreOptions", versionOptions);
    }

    @Override
    protected HeaderFooterAdapter<FolderItem> createAdapter() {
        versioningAdapter = new VersioningAdapter();
        return versioningAdapter;
    }

    /**
     * Opens the folder picker with request code 10031. On RESULT_OK, the destination is parsed
     * from the "browserEndpoint" JSON extra and the tapped version is batch-copied there; the
     * result observer does nothing with the outcome.
     */
    protected void copyObject(ListEntry file) {
        openFolderPicker(10031, new ActivityResultListener() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String json = data.getStringExtra("browserEndpoint");
                    Gson gson = new Gson();
                    BrowserEndpoint browserEndpoint = gson.fromJson(json, BrowserEndpoint.class);
                    folderViewModel.batchCopy(COSUri.getInstanceFromObjectVersioningEntity(file),
                            browserEndpoint, false)
                            .observe(VersionListFragment.this,
                                    new Observer<BatchOperationResult>() {
                                        @Override
                                        public void onChanged(BatchOperationResult result) {

                                        }
                                    });
                }
            }
        });
        // Reported as soon as the picker opens, before the user picks a destination or cancels.
        TrackHelper.reportSingleFileOperation(FileOperation.COPY);
    }

    /**
     * Opens the detail screen for this version with request code 10020. On RESULT_OK the screen's
     * "action" extra can be "download" or "delete", which then runs on the same entry; any other
     * action or a cancelled result does nothing.
     */
    protected void openObjectDetail(final ListEntry file) {
        Intent intent = new Intent(getActivity(), ObjectDetailActivity.class);
        intent.putExtra("cosUri", COSUri.getInstanceFromObjectVersioningEntity(file));
        startActivityForResultWithListener(intent, 10020, new ActivityResultListener() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String action = data.getStringExtra("action");
                    if ("download".equals(action)) {
                        requestDownload(file);
                    } else if ("delete".equals(action)) {
                        confirmDelete(file);
                    }
                }
            }
        });
    }

    private void onBatchClick(View v) {
        confirmBatchOperation();
    }

    /**
     * Builds one batch delete over all selected items after a single confirmation.
     */
    private void confirmBatchOperation() {
        Resources res = CosApplication.getInstance().getDefaultResources();
        // The view model splits the selection into two lists for the batch request
        List selection = folderViewModel.collectSelectedKeys(getSelectedItems());
        // The size of the first list is the count shown in the message, and both lists go to
        // deleteItems; for example, three keys in the first list show "3".
        showConfirmDialog(res.getString(R.string.deleteTitle),
                res.getString(R.string.deleteConfirmMessage, "" + ((List) selection.get(0)).size()),
                new ConfirmDialog.ConfirmListener() {
            @Override
            public void onNegative() {
                // Cancelling the dialog also leaves select mode.
                setSelectMode(false);
            }

            @Override
            public void onPositive(Object tag) {
                folderViewModel.deleteItems((List) selection.get(0), (List) selection.get(1))
                        .observe(VersionListFragment.this,
                                new Observer<BatchOperationResult>() {
                                    @Override
                                    public void onChanged(BatchOperationResult result) {

                                    }
                                });
                // Select mode is left right after the delete request starts, without waiting for
                // its result.
                setSelectMode(false);
            }
        });
    }

    /**
     * Asks for write-storage permission; only a grant passes the entry to updateEntry, and a
     * denial does nothing.
     */
    private void requestDownload(ListEntry file) {
        requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", new PermissionCallback() {
            @Override
            public void onGranted(String[] permissions, int[] grantResults) {
                folderViewModel.updateEntry(file);
            }

            @Override
            public void onDenied(String[] permissions) {
            }
        });
    }

    protected void showObjectLink(ListEntry file) {
        // The URL is requested for this exact version, by key plus versionId, and
        // LoadErrorCallback copies it to the clipboard once it loads.
        observeDataWith(folderViewModel.getObjectUrl(file.key, file.versionId), new LoadErrorCallback(this));
    }

    /**
     * Confirms with a count of "1" and on confirm observes moveItem with the entry's key and
     * versionId; cancelling does nothing.
     */
    private void confirmDelete(ListEntry file) {
        final ListEntry entry = file;
        Resources res = CosApplication.getInstance().getDefaultResources();
        String title = res.getString(R.string.deleteTitle);
        // The count is a string argument to the format resource, as in the batch confirmation.
        String message = res.getString(R.string.deleteConfirmMessage, "1");
        showConfirmDialog(title, message, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onNegative() {
            }

            @Override
            public void onPositive(Object tag) {
                observeData(folderViewModel.moveItem(entry.key, entry.versionId));
            }
        });
    }

    /**
     * Does nothing outside select mode; otherwise it marks every file row as selected and then
     * lets the base update its own state.
     */
    @Override
    protected void selectAll() {
        if (!isInSelectMode()) {
            return;
        }
        for (FolderItem folderItem : versioningAdapter.getItems()) {
            for (FileItem fileItem : folderItem.files) {
                applyItemState(fileItem, true, true);
            }
        }
        super.selectAll();
    }

    /**
     * Opens the folder picker with request code 10030 and, on RESULT_OK, calls batchRestore with
     * the tapped version and the destination parsed from the "browserEndpoint" extra. The tracking
     * event is sent as soon as the picker opens.
     */
    protected void moveObject(ListEntry file) {
        openFolderPicker(10030, new ActivityResultListener() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String json = data.getStringExtra("browserEndpoint");
                    Gson gson = new Gson();
                    BrowserEndpoint browserEndpoint = gson.fromJson(json, BrowserEndpoint.class);
                    folderViewModel.batchRestore(COSUri.getInstanceFromObjectVersioningEntity(file),
                            browserEndpoint, false)
                            .observe(VersionListFragment.this,
                                    new Observer<BatchOperationResult>() {
                                        @Override
                                        public void onChanged(BatchOperationResult result) {

                                        }
                                    });
                }
            }
        });
        TrackHelper.reportSingleFileOperation(FileOperation.MOVE);
    }

    /**
     * Whether entering or leaving select mode, each file row gets the new mode and is unselected;
     * a null item list skips this step. The rows are updated before the base reacts to the change.
     */
    @Override
    protected void setSelectMode(boolean enabled) {
        List<FolderItem> folderItems = (List<FolderItem>) versioningAdapter.getItems();
        if (folderItems != null) {
            for (FolderItem folderItem : folderItems) {
                for (FileItem fileItem : folderItem.files) {
                    applyItemState(fileItem, enabled, false);
                }
            }
        }
        ViewUtils.setVisible(emptyView, enabled);
        super.setSelectMode(enabled);
    }

    /**
     * Uses the fragment's resources field for its texts, while confirmDelete uses the
     * application's default resources; on confirm it observes renameItem with the folder key.
     */
    protected void confirmDeleteFolder(ListEntry folder) {
        final ListEntry entry = folder;
        showConfirmDialog(resources.getString(R.string.deleteFolderTitle),
                resources.getString(R.string.deleteFolderMessage),
                new ConfirmDialog.ConfirmListener() {
            @Override
            public void onNegative() {
            }

            @Override
            public void onPositive(Object tag) {
                observeData(folderViewModel.renameItem(entry.key));
            }
        });
    }

    /**
     * Adds up getCount of every folder item, and a null list counts as 0; for example, items with
     * counts 2 and 5 give 7.
     */
    protected int countSelectedSize(List<? extends FolderItem> items) {
        int count = 0;
        if (items != null) {
            for (FolderItem item : items) {
                count += item.getCount();
            }
        }
        return count;
    }

    /**
     * Must run before onAfterInit and onSelectionUpdated, which both use pageIndicator.
     */
    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        emptyView = view.findViewById(R.id.emptyView);
        pageIndicator = (SimplePageIndicator) view.findViewById(R.id.pageIndicator);
    }

    /**
     * Only type 3, the style that onDataLoaded turns on for an empty listing, reacts: it starts
     * the same file upload flow as the add menu's uploadFile.
     */
    @Override
    protected void setupBackgroundTip() {
        getBackgroundTip().setOnActionAndStyleClickListener(
                new BrowserBackgroundTip.OnStyleClickListener() {
            @Override
            public void onStyleClick(View v, int type) {
                if (type == 3) {
                    confirmLeave(folderViewModel.getBucketPath());
                }
            }
        });
    }

    /**
     * Opens the prefix in a new ResourceToolbarFragment, identified by its region, bucket and key.
     */
    private void openFolder(ListEntry folder) {
        startFragment(new ResourceToolbarFragment(), folder.region, folder.bucket, folder.key);
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        // Throws ClassCastException if the base view model is not a FolderListViewModel.
        folderViewModel = (FolderListViewModel) getViewModel();
    }

    /**
     * Counts through each folder's getCount rather than the number of folders; for example, two
     * folders with counts 3 and 4 give 7.
     */
    @Override
    protected int getItemCount() {
        int count = 0;
        List<FolderItem> folders = (List<FolderItem>) versioningAdapter.getItems();
        if (folders != null) {
            for (FolderItem folderItem : folders) {
                count += folderItem.getCount();
            }
        }
        return count;
    }

    /**
     * Routes both click kinds from the rows: onVersionClick opens a menu, and onVersionAction
     * opens or selects.
     */
    @Override
    protected void setupRecyclerView() {
        super.setupRecyclerView();
        versioningAdapter.setListener(new ObjectVersioningView.VersioningClickListener() {
            @Override
            public void onVersionClick(FolderItem folder, FileItem file) {
                // A null file means the folder row itself was tapped, and a folder entry there
                // gets the prefix menu.
                if (file == null && folder.folder.isFolder()) {
                    showCommonPrefixOptions(folder.folder);
                } else {
                    // Entries are told apart by type: "delete_marker" gets the delete-only menu,
                    // and "version" gets the latest or older-version menu by its latest flag. Any
                    // other type shows nothing.
                    if ("delete_marker".equals(file.file.type)) {
                        showDeleteMarkerOptions(file.file);
                    } else if ("version".equals(file.file.type)) {
                        if (file.file.latest) {
                            showLatestVersionOptions(file.file);
                        } else {
                            showVersionOptions(file.file);
                        }
                    }
                }
            }

            @Override
            public void onVersionAction(FolderItem folder, FileItem file) {
                // A folder row opens the folder only outside select mode; a file row toggles its
                // selection in select mode and otherwise opens the detail screen.
                if (file == null) {
                    if (folder.folder.isFolder() && !isInSelectMode()) {
                        openFolder(folder.folder);
                    }
                } else if (isInSelectMode()) {
                    toggleSelectWithState(folder, file);
                } else {
                    openObjectDetail(file.file);
                }
            }
        });
    }

}
