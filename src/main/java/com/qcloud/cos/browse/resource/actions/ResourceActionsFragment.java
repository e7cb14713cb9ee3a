/*
 * Adds per-item and batch actions to the bucket object list. It builds four bottom-sheet menus,
 * routes row taps to open, menu, select or drill-down, and turns each choice into a call on the
 * EntryListViewModel kept in presenter. Most actions are asynchronous: the presenter returns
 * LiveData, observed directly or through observeDataWith with one of the small LoadCallback
 * classes in this package. Pickers, detail and folder creation return through
 * startActivityForResultWithListener with request codes 10020 to 10031. presenter is set in
 * readArguments, the dialogs in initHelpers and the menus in onAfterInit, and the actions rely on
 * all three.
 */
package com.qcloud.cos.browse.resource.actions;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.qcloud.cos.base.coslib.api.ApiService;
import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.coslib.api.Region;
import com.qcloud.cos.base.coslib.api.RegionsManager;
import com.qcloud.cos.base.coslib.api.result.BatchOperationResult;
import com.qcloud.cos.base.coslib.db.backup.entity.BackupTask;
import com.qcloud.cos.base.coslib.db.bucket.CosObject;
import com.qcloud.cos.base.coslib.db.bucket.ObjectListing;
import com.qcloud.cos.base.coslib.modules.backup.AlbumFileType;
import com.qcloud.cos.base.coslib.ui.BottomSheetMenuFragment;
import com.qcloud.cos.base.coslib.ui.SelectDialogFragment;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.SimpleIndicatorView;
import com.qcloud.cos.base.ui.component.BrowserBackgroundTip;
import com.qcloud.cos.base.ui.resource.ListResult;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.dialog.ConfirmDialog;
import com.qcloud.cos.base.ui.framework.PermissionCallback;
import com.qcloud.cos.base.ui.ui.list.HeaderFooterAdapter;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;
import com.qcloud.cos.base.ui.util.FileTypes;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.base.ui.util.ViewUtils;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.component.CreateDirectoryActivity;
import com.qcloud.cos.browse.component.FileNameDialog;
import com.qcloud.cos.browse.resource.BrowserFolderActivity;
import com.qcloud.cos.browse.resource.BrowserPlayerActivity;
import com.qcloud.cos.browse.resource.ObjectDetailActivity;
import com.qcloud.cos.browse.resource.browser.RequestListFragment.RequestLauncher;
import com.qcloud.cos.browse.resource.adapter.BrowseListAdapter;
import com.qcloud.cos.browse.resource.list.PathItem;
import com.qcloud.cos.browse.resource.listing.EntryListViewModel;
import com.qcloud.cos.browse.resource.preview.PreviewObjectActivity;
import com.qcloud.cos.browse.resource.share.v.ShareLinkDialog;

import app.cos.lib.core.BrowserEndpoint;
import app.bucket.ComponentHolder;
import app.track.event.FileOperation;
import app.track.event.TrackHelper;
import app.transfer.state.TransferTask;
import f.d.a.a.l.util.ActivityBridge;
import f.d.a.a.l.util.FileIconUtils;
import f.d.a.a.l.util.TimeUtils;
import app.util.MessageUtils;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public abstract class ResourceActionsFragment extends
        BrowserListFragment<PathItem, ObjectListing> {
    /**
     * The same object createAdapter returns, kept with its concrete type so the browse listener
     * and the item list can be reached without casts.
     */
    protected BrowseListAdapter browseAdapter;
    /**
     * The four menus are created in onAfterInit; the file and folder menus carry the row they were
     * opened for as their tag, while downloadMenu carries its objects in its arguments Bundle.
     */
    private BottomSheetMenuFragment<PathItem> fileMenu;
    private BottomSheetMenuFragment<PathItem> directoryMenu;
    private BottomSheetMenuFragment<PathItem> addMenu;
    private BottomSheetMenuFragment<PathItem> downloadMenu;
    /**
     * Built in initHelpers; lists target image formats for one object, which travels in its
     * arguments.
     */
    private SelectDialogFragment<String> formatDialog;
    /**
     * Formats offered by showFormatDialog, minus the object's own; they have no leading dot and
     * are compared case-sensitively.
     */
    private final String[] imageExtensions = new String[]{"jpg", "bmp", "gif",
            "png", "webp"};
    /**
     * Built once in initHelpers and reused for every rename; the object being renamed is passed in
     * its arguments Bundle.
     */
    private FileNameDialog renameDialog;
    /**
     * Batch-action bar found in bindViews, so it is null before that; setupIndicator skips wiring
     * when the layout has no such view.
     */
    private SimpleIndicatorView indicatorView;
    /**
     * Cast from getViewModel in readArguments and null before that, so every action method here
     * needs readArguments to have run.
     */
    EntryListViewModel<ObjectListing> presenter;
    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        indicatorView = view.findViewById(R.id.item_indicator);
    }

    @Override
    protected void setupBackgroundTip() {
        BrowserBackgroundTip backgroundTip = getBackgroundTip();
        backgroundTip.setOnActionAndStyleClickListener(new BrowserBackgroundTip.OnStyleClickListener() {
            @Override
            public void onStyleClick(View v, int style) {
                // Only a click on style 3, the style onDataLoaded sets, leads anywhere:
                // confirmLeave with the folder now shown.
                if (style == 3) {
                    confirmLeave(presenter.getCurrentPath());
                }
            }
        });
    }

    @Override
    protected void onDataLoaded(ListResult<PathItem> data, boolean reload) {
        // Style 3 gets true only when this load was a reload and its status is SUCCESS; a
        // non-reload load or any other status passes false.
        setBackgroundTipStyle(3, reload
                && data.status == ListResult.ListStatus.SUCCESS);
    }

    @Override
    protected void onAfterInit() {
        super.onAfterInit();

        // Each menu is created and given its menu resource before its listener is attached; the
        // ids tested in the listeners below come from these resources.
        fileMenu = new BottomSheetMenuFragment<>();
        directoryMenu = new BottomSheetMenuFragment<>();
        addMenu = new BottomSheetMenuFragment<>();
        downloadMenu = new BottomSheetMenuFragment<>();

        fileMenu.setMenuRes(R.menu.browse_file_more_options);
        directoryMenu.setMenuRes(R.menu.browse_directory_more_options);
        addMenu.setMenuRes(R.menu.browse_add_options);
        downloadMenu.setMenuRes(R.menu.browse_download_options);

        // File menu: each branch handles one id and returns. Most clear the row's checked state
        // after acting, because onPrimaryAction checked it before opening the sheet; delete leaves
        // that to its confirm dialog, and unzip does not clear it.
        fileMenu.setListener(new BottomSheetMenuFragment.MenuListener<PathItem>() {
            @Override
            public void onItemSelected(View v, int id, PathItem tag) {
                if (id == R.id.item_info) {
                    openDetail(tag);
                    setItemChecked(tag, false);
                    return;
                }
                if (id == R.id.item_delete) {
                    TrackHelper.reportFileDeleteClick();
                    deleteEntry(tag);
                    return;
                }
                if (id == R.id.item_rename) {
                    TrackHelper.reportFileRenameClick();
                    renameItem(tag);
                    setItemChecked(tag, false);
                    return;
                }
                if (id == R.id.item_transfer_detail) {
                    showInfo(tag);
                    setItemChecked(tag, false);
                    return;
                }
                if (id == R.id.item_copy_link) {
                    TrackHelper.reportFileCopyLinkClick();
                    copyLink(tag.entry);
                    setItemChecked(tag, false);
                    return;
                }
                if (id == R.id.item_move) {
                    TrackHelper.reportFileMoveClick();
                    moveItem(tag.entry);
                    setItemChecked(tag, false);
                    return;
                }
                if (id == R.id.item_copy) {
                    TrackHelper.reportFileCopyClick();
                    copyItem(tag.entry);
                    setItemChecked(tag, false);
                    return;
                }
                // Images and videos get the download-options sheet, where the user picks converted
                // or original; any other file downloads at once with webpToJpg false.
                if (id == R.id.item_download) {
                    TrackHelper.reportFileDownloadClick();
                    String ext = PathUtils.getExtension(tag.entry.path);
                    if (FileIconUtils.isImageName(ext) || FileIconUtils.isVideoName(ext)) {
                        showDownloadOptions(tag.entry);
                    } else {
                        downloadItem(tag.entry, false);
                    }
                    setItemChecked(tag, false);
                    return;
                }
                if (id == R.id.item_add_to_album) {
                    TrackHelper.reportFileAddToAlbumClick();
                    saveToAlbum(tag.entry);
                    setItemChecked(tag, false);
                    return;
                }
                if (id == R.id.item_unzip) {
                    TrackHelper.reportFileUnarchiveClick();
                    unzipItem(tag.entry);
                    return;
                }
                if (id == R.id.item_crop_to_jpg) {
                    showFormatDialog(tag);
                    setItemChecked(tag, false);
                    return;
                }
                if (id == R.id.item_star) {
                    markStarred(tag);
                    setItemChecked(tag, false);
                    return;
                }
                if (id == R.id.item_unstar) {
                    unmarkStarred(tag);
                    setItemChecked(tag, false);
                }
            }

            // Closing the sheet without a choice also unchecks the row.
            @Override
            public void onCancel(PathItem tag) {
                setItemChecked(tag, false);
            }
        });

        // Folder menu: none of these branches unchecks the row, only onCancel does. Delete asks
        // its own confirmation in deleteItem, and share opens the dialog for this folder alone.
        directoryMenu.setListener(new BottomSheetMenuFragment.MenuListener<PathItem>() {
            @Override
            public void onItemSelected(View v, int id, PathItem tag) {
                if (id == R.id.item_delete) {
                    TrackHelper.reportFolderDeleteClick();
                    deleteItem(tag.entry);
                    return;
                }
                if (id == R.id.item_share) {
                    TrackHelper.reportFolderShareClick();
                    shareItem(tag.entry);
                    return;
                }
                if (id == R.id.item_star) {
                    markStarred(tag);
                    return;
                }
                if (id == R.id.item_unstar) {
                    unmarkStarred(tag);
                }
            }

            @Override
            public void onCancel(PathItem tag) {
                setItemChecked(tag, false);
            }
        });

        // Add menu: camera, file and shared-file pass presenter.getCurrentPath() read at tap time;
        // item_folder opens the name screen. The tag is not used.
        addMenu.setListener(new BottomSheetMenuFragment.MenuListener<PathItem>() {
            @Override
            public void onItemSelected(View v, int id, PathItem tag) {
                if (id == R.id.item_camera) {
                    TrackHelper.reportUploadCameraClick();
                    // Camera upload asks for permission first, with the current folder as the
                    // target.
                    requestCameraPermission(presenter.getCurrentPath());
                    return;
                }
                if (id == R.id.item_file) {
                    TrackHelper.reportUploadFileClick();
                    confirmLeave(presenter.getCurrentPath());
                    return;
                }
                if (id == R.id.item_shared_file) {
                    TrackHelper.reportUploadLinkClick();
                    pickFileWithoutUri(presenter.getCurrentPath());
                    return;
                }
                if (id == R.id.item_folder) {
                    createDirectory();
                }
            }

            @Override
            public void onCancel(PathItem tag) {
            }
        });

        // Download sheet: item_choice passes webpToJpg true and item_original false; the objects
        // come from the arguments set when the sheet was shown.
        downloadMenu.setListener(new BottomSheetMenuFragment.MenuListener<PathItem>() {
            @Override
            public void onItemSelected(View v, int id, PathItem tag) {
                if (id == R.id.item_choice) {
                    runDownloadOptions(true);
                    return;
                }
                if (id == R.id.item_original) {
                    runDownloadOptions(false);
                    return;
                }
                if (id == R.id.item_cancel) {
                    downloadMenu.dismiss();
                }
            }

            @Override
            public void onCancel(PathItem tag) {
            }
        });

        // Runs after the menus exist; it returns at once when the layout had no indicator.
        setupIndicator(indicatorView);
    }

    @Override
    protected HeaderFooterAdapter<PathItem> createAdapter() {
        // Keeps a typed reference before handing the adapter to the base class.
        browseAdapter = new BrowseListAdapter();
        return browseAdapter;
    }

    @Override
    protected void setupRecyclerView() {
        super.setupRecyclerView();
        // The primary action checks the row and opens its sheet; the secondary action routes by
        // row type and select mode.
        browseAdapter.setListener(new BrowseListAdapter.BrowseActionListener() {
            @Override
            public void onPrimaryAction(PathItem item) {
                setItemChecked(item, true);
                showItemMenu(item);
            }

            @Override
            public void onSecondaryAction(PathItem item) {
                // Files toggle selection in select mode and open otherwise; folders open a nested
                // list only outside select mode and are ignored inside it.
                if (!item.entry.isFolder()) {
                    if (isInSelectMode()) {
                        toggleSelect(item);
                    } else {
                        openItem(item);
                    }
                } else if (!isInSelectMode()) {
                    showTransferDialog(item);
                }
            }
        });
    }

    @Override
    protected void setSelectMode(boolean editing) {
        super.setSelectMode(editing);
        // The batch bar is visible exactly while select mode is on.
        ViewUtils.setVisible(indicatorView, editing);
    }

    @Override
    protected void onSelectionUpdated(int count, int totalCount) {
        super.onSelectionUpdated(count, totalCount);
        // Both calls use totalCount; count goes only to the superclass. With 3 selected the bar
        // shows 3 and updateSelection gets true; with 0 it gets false.
        indicatorView.setChosenCount(totalCount);
        indicatorView.updateSelection(totalCount > 0);
    }

    protected void showTransferDialog(PathItem entry) {
        ResourceListFragment2 fragment = new ResourceListFragment2();
        // Without a default path the folder opens plainly; with one, its region, bucket and prefix
        // and the recursive flag are passed along as well.
        if (presenter.getDefaultPath() == null) {
            startFragment(fragment, entry.entry.region, entry.entry.bucket, entry.entry.path);
        } else {
            startFragmentWithShare(
                    fragment,
                    entry.entry.region,
                    entry.entry.bucket,
                    entry.entry.path,
                    presenter.getDefaultPath().region,
                    presenter.getDefaultPath().bucket,
                    presenter.getDefaultPath().prefix,
                    presenter.isRecursive());
        }
    }

    /**
     * Only leaves select mode. The indicator handlers call it right after starting each batch
     * action, which works because each of those actions reads the selection before this runs.
     */
    protected void hideProgress() {
        setSelectMode(false);
    }

    private void showItemMenu(PathItem tag) {
        // Folders and files get different sheets. For both, the star and unstar ids depend on
        // mode: recursive mode adds both, otherwise only one is added, chosen by entry.selected.
        if (tag.entry.isFolder()) {
            directoryMenu.setHeaderUri(PathUtils.getFileName(tag.entry.path), "",
                    COSUri.getInstanceFromObjectEntity(tag.entry));
            directoryMenu.setTag(tag);
            if (presenter.isRecursive()) {
                List<Integer> ids = new ArrayList<>();
                ids.add(R.id.item_star);
                ids.add(R.id.item_unstar);
                directoryMenu.setCheckedItems(ids);
            } else {
                // entry.selected is flipped by markStarred and unmarkStarred, so it follows the
                // last star action taken from this screen.
                if (tag.entry.selected) {
                    directoryMenu.setCheckedItemIds(R.id.item_star);
                } else {
                    directoryMenu.setCheckedItemIds(R.id.item_unstar);
                }
            }
            DialogFragmentUtils.show(getFragmentManager(),
                    "directoryMoreOptions", directoryMenu);
        } else {
            // If lastModified fails to parse, the ParseException is printed and no sheet is shown.
            try {
                fileMenu.setHeaderUri(PathUtils.getFileName(tag.entry.path), TimeUtils
                                .parseUtc(tag.entry.lastModified),
                        COSUri.getInstanceFromObjectEntity(tag.entry));
                fileMenu.setTag(tag);
                fileMenu.setCheckedItemIds();
                // Collects ids for setCheckedItems. Worked case, non-recursive, photo.jpg as an
                // image file with selected false: unzip is added (not .zip), add-to-album and crop
                // are not (image), and unstar is added, giving [item_unzip, item_unstar] before
                // the version check.
                List<Integer> ids = new ArrayList<>();
                // The suffix test is case-sensitive, so "A.ZIP" is treated like any other non-zip
                // name.
                if (!tag.entry.path.endsWith(".zip")) {
                    ids.add(R.id.item_unzip);
                }
                String ext = PathUtils.getExtension(tag.entry.path);
                if (presenter.isRecursive() || (!FileTypes.isVideoFile(ext)
                        && !FileTypes.isImageFile(ext))) {
                    ids.add(R.id.item_add_to_album);
                }
                if (presenter.isRecursive() || !FileTypes.isImageFile(ext)) {
                    ids.add(R.id.item_crop_to_jpg);
                }
                if (presenter.isRecursive()) {
                    ids.add(R.id.item_star);
                    ids.add(R.id.item_unstar);
                } else {
                    if (tag.entry.selected) {
                        ids.add(R.id.item_star);
                    } else {
                        ids.add(R.id.item_unstar);
                    }
                }
                if (CosApplication.getInstance().getVersionCode() <
                        CosApplication.getInstance().parseVersionCode("2.5.0.0")) {
                    ids.add(R.id.item_unzip);
                }
                fileMenu.setCheckedItems(ids);
                DialogFragmentUtils.show(getFragmentManager(),
                        "fileMoreOptions", fileMenu);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    protected void showAddMenu() {
        // The add sheet is shown with no tag; its listener does not read one.
        DialogFragmentUtils.show(getFragmentManager(),
                "addOptions", addMenu);
    }

    @Override
    protected void openFolderPicker(int requestCode, final ActivityResultListener listener) {
        // The picker starts at the default path when one exists; otherwise no choose extras are
        // set.
        Intent intent = new Intent(getContext(), BrowserFolderActivity.class);
        if (presenter.getDefaultPath() != null) {
            intent.putExtra("chooseRegion", presenter.getDefaultPath().region);
            intent.putExtra("chooseBucket", presenter.getDefaultPath().bucket);
            intent.putExtra("choosePrefix", presenter.getDefaultPath().prefix);
        }
        startActivityForResultWithListener(intent, requestCode, listener);
    }

    /**
     * Document extensions go through a preview-state check when the region allows document
     * preview, and to the detail screen otherwise. All other types first look for a local copy by
     * ETag, then go to openByType.
     */
    protected void openItem(PathItem tag) {
        String ext = PathUtils.getExtension(tag.entry.path);
        // Built once and captured by both asynchronous branches below.
        final COSUri uri = COSUri.getInstanceFromObjectEntity(tag.entry);
        if (FileIconUtils.isDocumentExtension(ext)) {
            Region region = RegionsManager.getInstance().getRegionByName(
                    tag.entry.region
            );
            // An unknown region name gives null and, like a region with document preview disabled,
            // leads to the detail screen.
            if (region != null && !region.disableDocPreview) {
                ApiService api = ComponentHolder.getInstance().getApiService();
                // Observed with this fragment as lifecycle owner, so the result is not delivered
                // once the fragment is destroyed.
                api.getDocumentPreviewState(tag.entry.region, tag.entry.bucket)
                        .observe(this, new Observer<ValueFactory>() {
                            @Override
                            public void onChanged(ValueFactory v) {
                                handleDocPreview(uri, tag, v);
                            }
                        });
            } else {
                openDetail(tag);
            }
            return;
        }
        // Non-documents first look for a local copy by ETag on the disk executor; the answer
        // decides between local playback and a presigned URL.
        resolveLocalUri(tag.entry.etag).observe(this, new Observer<Uri>() {
            @Override
            public void onChanged(Uri result) {
                openByType(ext, tag, uri, result);
            }
        });
    }

    private void openByType(String ext, PathItem tag, COSUri uri, Uri result) {
        // Worked cases: a cached video plays its local file; an uncached video requests a
        // presigned URL; any image previews whether cached or not; other types open the detail
        // screen.
        if (result != null) {
            if (FileIconUtils.isImageName(ext)) {
                previewImages(tag);
            } else {
                if (FileIconUtils.isVideoName(ext) || FileIconUtils.isPlayableAudio(ext)) {
                    // Uri.parse(result.toString()) yields a new Uri with the same string form.
                    playMedia(uri, Uri.parse(result.toString()));
                } else {
                    openDetail(tag);
                }
            }
        } else {
            if (FileIconUtils.isVideoName(ext) || FileIconUtils.isPlayableAudio(ext)) {
                ApiService api = ComponentHolder.getInstance().getApiService();
                // null and 0L are passed as the last two arguments; the observer gets the result
                // as a ValueFactory.
                api.presignedDownloadUrl(tag.entry.region, tag.entry.bucket,
                                tag.entry.path, null, 0L)
                        .observe(this, new Observer<ValueFactory>() {
                            @Override
                            public void onChanged(ValueFactory valueFactory) {
                                handlePreviewState(uri, valueFactory);
                            }
                        });
            } else if (FileIconUtils.isImageName(ext)) {
                previewImages(tag);
            } else {
                openDetail(tag);
            }
        }
    }

    private LiveData<Uri> resolveLocalUri(String etag) {
        // Filled from the background thread with postValue, which delivers on the main thread, so
        // observers can start activities.
        final androidx.lifecycle.MutableLiveData<Uri> data = new
                androidx.lifecycle.MutableLiveData<>();
        CosApplication.getInstance().getExecutors().getDiskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // A URI whose file no longer exists counts as not cached. Example: an ETag that
                // maps to a deleted download yields null, so openByType takes the remote path.
                Uri result = FileIconUtils.findUriByEtag(etag);
                if (result != null && !new File(result.getPath()).exists()) {
                    result = null;
                }
                data.postValue(result);
            }
        });
        return data;
    }

    private void handlePreviewState(final COSUri uri, ValueFactory valueFactory) {
        // A null value ends the flow; only a Wrapper carries a URL, and values of any other type
        // are ignored.
        if (valueFactory == null) {
            return;
        }
        if (valueFactory instanceof Wrapper) {
            // The wrapped value must be a String, or the cast throws ClassCastException.
            playMedia(uri, Uri.parse((String) ((Wrapper) valueFactory).getValue()));
        }
    }

    private void playMedia(COSUri uri, Uri preview) {
        Intent playIntent = new Intent(getContext(), BrowserPlayerActivity.class);
        // The stream address goes in the intent data and the object identity in the cosUri extra.
        playIntent.setData(preview);
        playIntent.putExtra("cosUri", uri);
        startActivity(playIntent);
    }

    private void handleDocPreview(final COSUri uri, final PathItem tag, ValueFactory value) {
        // A Wrapper holds a TransferTask: state OPENED starts the HTML preview, any other state
        // launches the docPreview request screen for the bucket. Anything else, including null,
        // opens the detail screen.
        if (value instanceof Wrapper) {
            TransferTask task = (TransferTask) ((Wrapper) value).getValue();
            if (task.getState() == TransferTask.TransferState.OPENED) {
                PreviewObjectActivity.startHtmlPreview(getActivity(), uri);
            } else {
                RequestLauncher.launch(this,
                        tag.entry.region, tag.entry.bucket, "docPreview");
            }
        } else {
            openDetail(tag);
        }
    }

    private void openDetail(PathItem tag) {
        Intent intent = new Intent(getActivity(), ObjectDetailActivity.class);
        intent.putExtra("cosUri", COSUri.getInstanceFromObjectEntity(tag.entry));
        // Request code 10020; the result listener does nothing.
        startActivityForResultWithListener(intent, 10020, new ActivityResultListener() {
            @Override
            public void onResult(int resultCode, Intent data) {

            }
        });
    }

    private void previewImages(PathItem tag) {
        COSUri uri = COSUri.getInstanceFromObjectEntity(tag.entry);
        // Collects every image row in list order, so the viewer can page through the image
        // siblings of the tapped one.
        ArrayList<COSUri> uriList = new ArrayList<>(browseAdapter.getItems().size());
        for (PathItem item : browseAdapter.getItems()) {
            COSUri _uri = COSUri.getInstanceFromObjectEntity(item.entry);
            if (!FileIconUtils.isImageName(PathUtils.getExtension(_uri.key))) {
                continue;
            }
            // For the tapped object the original uri instance is stored, so indexOf(uri) below
            // finds it whether or not COSUri overrides equals. Example: rows a.jpg, b.txt, c.png
            // with c.png tapped give [a, c] and start index 1.
            if (_uri.region.equals(uri.region) && _uri.bucket.equals(uri.bucket) &&
                    _uri.key.equals(uri.key)) {
                uriList.add(uri);
            } else {
                uriList.add(_uri);
            }
        }
        PreviewObjectActivity.startPreviewList(getActivity(), uriList, uriList.indexOf(uri));
    }

    protected void createDirectory() {
        Intent intent = new Intent(getContext(), CreateDirectoryActivity.class);
        // Request code 10021; a cancelled screen, missing data or missing name does nothing.
        startActivityForResultWithListener(intent, 10021, new ActivityResultListener() {
            @Override
            public void onResult(int result, Intent data) {
                if (result != Activity.RESULT_OK || data == null) {
                    return;
                }
                String name = data.getStringExtra("name");
                if (name == null) {
                    return;
                }
                // Folder keys end with a slash: "photos" becomes "photos/", while "photos/" is
                // kept as is.
                if (!name.endsWith("/")) {
                    name = name + "/";
                }

                // Effectively final copy of the normalised name, for use inside the observer.
                final String fileName = name;
                presenter.createFolderEntry(name).observe(ResourceActionsFragment.this,
                        new Observer<Resource<Boolean>>() {
                    @Override
                    public void onChanged(Resource<Boolean> data) {
                        // isFailed is computed null-safely before the null check, so an ERROR
                        // shows a general toast here and then the server message below as well.
                        boolean isFailed = data != null && data.status ==
                                Resource.ResourceStatus.ERROR;
                        if (isFailed) {
                            CosApplication.getInstance().showToastText(getResources().getString(
                                    R.string.common_request_failed_general));
                        }
                        if (data == null) {
                            return;
                        }
                        // LOADING shows the loading dialog; SUCCESS and ERROR hide it, and SUCCESS
                        // then passes the folder name to onMessageChanged.
                        if (data.status == Resource.ResourceStatus.LOADING) {
                            showLoadingDialog(true);
                        } else if (data.status == Resource.ResourceStatus.SUCCESS) {
                            showLoadingDialog(false);
                            onMessageChanged(fileName);
                        } else if (data.status == Resource.ResourceStatus.ERROR) {
                            showLoadingDialog(false);
                            MessageUtils.showMessage(getContext(), data.message, 0);
                        }
                    }
                });
            }
        });
    }

    protected void moveItem(CosObject tag) {
        // In recursive mode the move waits for confirmAndRun and then passes clearFolder true;
        // otherwise the picker opens at once with false. copyItem, renameItem and the list
        // variants follow the same pattern.
        if (presenter.isRecursive()) {
            confirmAndRun(new Runnable() {
                @Override
                public void run() {
                    moveItemNow(tag);
                }
            });
        } else {
            pickMoveDestination(tag, false);
        }
    }

    /**
     * Reached only through confirmAndRun in recursive mode, hence clearFolder true.
     */
    private void moveItemNow(final CosObject tag) {
        pickMoveDestination(tag, true);
    }

    private void pickMoveDestination(final CosObject tag, final boolean clearFolder) {
        // Request code 10030 is shared by single and list moves; copies use 10031.
        openFolderPicker(10030, new ActivityResultListener() {
            @Override
            public void onResult(int result, Intent data) {
                if (result != Activity.RESULT_OK || data == null) {
                    return;
                }
                // The picker returns its destination as JSON in the browserEndpoint extra, parsed
                // back into a BrowserEndpoint.
                BrowserEndpoint endpoint = new Gson().fromJson(
                        data.getStringExtra("browserEndpoint"),
                        BrowserEndpoint.class
                );
                COSUri from = COSUri.getInstanceFromObjectEntity(tag);
                // The move runs through presenter.deleteUri with the source, destination and
                // clearFolder; the observer is tied to this fragment and reads nothing.
                presenter.deleteUri(from, endpoint, clearFolder)
                        .observe(ResourceActionsFragment.this, new Observer<BatchOperationResult>() {
                            @Override
                            public void onChanged(BatchOperationResult batchOperationResult) {

                            }
                        });
            }
        });
        // Reported when the picker opens, whether or not the user then chooses a destination.
        TrackHelper.reportSingleFileOperation(FileOperation.MOVE);
    }

    protected void copyItem(final CosObject tag) {
        if (presenter.isRecursive()) {
            confirmAndRun(new Runnable() {
                @Override
                public void run() {
                    copyItemNow(tag);
                }
            });
        } else {
            pickCopyDestination(tag, false);
        }
    }

    private void copyItemNow(final CosObject tag) {
        pickCopyDestination(tag, true);
    }

    private void copySelectedItems() {
        final List<PathItem> selected = getSelectedItems();
        if (presenter.isRecursive()) {
            confirmAndRun(new Runnable() {
                @Override
                public void run() {
                    copyListNow(selected);
                }
            });
        } else {
            pickCopyDestinationForList(selected, false);
        }
    }

    private void copyListNow(final List<PathItem> selected) {
        pickCopyDestinationForList(selected, true);
    }

    private void pickCopyDestination(final CosObject tag, final boolean clearFolder) {
        openFolderPicker(10031, new ActivityResultListener() {
            @Override
            public void onResult(int result, Intent data) {
                if (result != Activity.RESULT_OK || data == null) {
                    return;
                }
                BrowserEndpoint endpoint = new Gson().fromJson(
                        data.getStringExtra("browserEndpoint"),
                        BrowserEndpoint.class
                );
                COSUri from = COSUri.getInstanceFromObjectEntity(tag);
                // presenter.batchCopy takes the same three arguments as a move; its observer reads
                // nothing.
                presenter.batchCopy(from, endpoint, clearFolder)
                        .observe(ResourceActionsFragment.this, new Observer<BatchOperationResult>() {
                            @Override
                            public void onChanged(BatchOperationResult batchOperationResult) {

                            }
                        });
            }
        });
        TrackHelper.reportSingleFileOperation(FileOperation.COPY);
    }

    private void pickCopyDestinationForList(final List<PathItem> selected,
                                            final boolean clearFolder) {
        openFolderPicker(10031, new ActivityResultListener() {
            @Override
            public void onResult(int result, Intent data) {
                if (result != Activity.RESULT_OK || data == null) {
                    return;
                }
                BrowserEndpoint endpoint = new Gson().fromJson(
                        data.getStringExtra("browserEndpoint"),
                        BrowserEndpoint.class
                );
                // The rows were captured before select mode was left, and presenter.toCosUris
                // turns them into COSUris.
                List<COSUri> from = presenter.toCosUris(selected);
                final LiveData<BatchOperationResult> ret = presenter.batchCopyUris(
                        from, endpoint, clearFolder
                );
                // observeForever is not bound to the fragment's lifecycle, so this observer
                // removes itself once status 3 or 4 arrives; until then it stays registered even
                // after the fragment is gone.
                ret.observeForever(new Observer<BatchOperationResult>() {
                    @Override
                    public void onChanged(BatchOperationResult batchOperationResult) {
                        // 3: complete, 4: failed
                        if (batchOperationResult.status == 3 || batchOperationResult.status == 4) {
                            ret.removeObserver(this);
                            System.out.println("removeObserver " + (batchOperationResult.status ==
                                    3 ? "COMPLETE" :
                                    "FAILED"));
                        }
                    }
                });
            }
        });
        // Like the single copy, reported as soon as the picker opens.
        TrackHelper.reportSingleFileOperation(FileOperation.COPY);
    }

    private void pickMoveDestinationForList(final List<PathItem> selected,
                                            final boolean clearFolder) {
        openFolderPicker(10030, new ActivityResultListener() {
            @Override
            public void onResult(int result, Intent data) {
                if (result != Activity.RESULT_OK || data == null) {
                    return;
                }
                BrowserEndpoint endpoint = new Gson().fromJson(
                        data.getStringExtra("browserEndpoint"),
                        BrowserEndpoint.class
                );
                List<COSUri> from = presenter.toCosUris(selected);
                // List moves go through presenter.deleteUris, observed forever and released at
                // status 3 or 4 like the copy list.
                final LiveData<BatchOperationResult> ret = presenter.deleteUris(
                        from, endpoint, clearFolder
                );
                ret.observeForever(new Observer<BatchOperationResult>() {
                    @Override
                    public void onChanged(BatchOperationResult batchOperationResult) {
                        // 3: complete, 4: failed
                        if (batchOperationResult.status == 3 || batchOperationResult.status == 4) {
                            ret.removeObserver(this);
                        }
                    }
                });
            }
        });
    }

    private void moveSelectedItems() {
        List<PathItem> selected = getSelectedItems();
        if (presenter.isRecursive()) {
            // Same confirm-then-clearFolder pattern as copySelectedItems, written as a lambda.
            confirmAndRun(() -> moveListNow(selected));
        } else {
            pickMoveDestinationForList(selected, false);
        }
    }

    private void moveListNow(List<PathItem> selected) {
        pickMoveDestinationForList(selected, true);
    }

    protected void copyLink(CosObject tag) {
        // CopyLinkCallback puts the URL from getObjectUrl on the clipboard.
        observeDataWith(presenter.getObjectUrl(tag), new CopyLinkCallback(this));
    }

    void renameItem(final PathItem tag) {
        if (presenter.isRecursive()) {
            confirmAndRun(new Runnable() {
                @Override
                public void run() {
                    renameItemNow(tag);
                }
            });
        } else {
            showRenameDialog(tag, false);
        }
    }

    private void renameItemNow(final PathItem tag) {
        showRenameDialog(tag, true);
    }

    /**
     * Needs initHelpers to have built renameDialog. The confirm listener there reads the object
     * back from the objectEntity argument set here, and clearFolder reaches it through setFolder.
     */
    private void showRenameDialog(final PathItem tag, boolean clearFolder) {
        renameDialog.setCurrentName(PathUtils.getFileName(tag.entry.path));
        renameDialog.setFolder(clearFolder);
        Bundle arguments = new Bundle();
        arguments.putParcelable("objectEntity", tag.entry);
        renameDialog.setArguments(arguments);
        DialogFragmentUtils.show(getFragmentManager(), "renameDialog", renameDialog);
    }

    private void deleteEntry(final PathItem tag) {
        Resources resources = CosApplication.getInstance().getDefaultResources();
        // The message count is fixed at "1" for a single file. Confirm runs presenter.getTempUrl
        // through observeData; both buttons uncheck the row.
        showConfirmDialog(
                resources.getString(R.string.explorer_delete_file_action),
                resources.getString(R.string.explorer_delete_file_message, "1"),
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onPositive(Object extra) {
                        observeData(presenter.getTempUrl(tag.entry));
                        setItemChecked(tag, false);
                    }

                    @Override
                    public void onNegative() {
                        setItemChecked(tag, false);
                    }
                });
    }

    private void deleteSelectedItems() {
        Resources resources = CosApplication.getInstance().getDefaultResources();
        final List<PathItem> selected = getSelectedItems();
        // Needs a non-empty selection, since get(0) throws on an empty list. The region and bucket
        // of the first row apply to every key; the local named userId holds the region.
        final List<String> keys = presenter.toKeys(selected);
        final String userId = selected.get(0).entry.region;
        final String bucket = selected.get(0).entry.bucket;
        showConfirmDialog(
                resources.getString(R.string.explorer_delete_file_action),
                resources.getString(R.string.explorer_delete_file_message,
                        keys.size() + ""),
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onPositive(Object extra) {
                        // Deletion runs through presenter.batchMove with a null last argument; the
                        // observer reads nothing, and cancel does nothing.
                        LiveData<BatchOperationResult> ret = presenter.batchMove(
                                userId,
                                bucket,
                                keys,
                                null
                        );
                        ret.observe(ResourceActionsFragment.this, new Observer<BatchOperationResult>() {
                            @Override
                            public void onChanged(BatchOperationResult batchOperationResult) {

                            }
                        });
                    }

                    @Override
                    public void onNegative() {

                    }
                });
    }

    protected void deleteItem(final CosObject tag) {
        // Uses the fragment's resources field, while deleteEntry uses the application default
        // resources; confirm runs presenter.getMeta through observeData.
        showConfirmDialog(resources.getString(R.string.explorer_delete_folder_action),
                resources.getString(R.string.explorer_delete_folder_message),
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onPositive(Object extra) {
                        observeData(presenter.getMeta(tag));
                    }

                    @Override
                    public void onNegative() {

                    }
                });
    }

    protected void createFileAt(final CosObject tag, final String name) {
        // Shows the unzip-progress string first, then runs presenter.renameEntry with the chosen
        // name; CreateFileCallback reports the outcome and refreshes.
        MessageUtils.showMessage(getContext(), resources.getString(
                R.string.explorer_unzip_progress), 0);
        observeDataWith(presenter.renameEntry(tag, name), new CreateFileCallback(this));
    }

    protected void unzipItem(final CosObject tag) {
        // The object is handed to UnzipCallback along with this fragment.
        observeDataWith(presenter.unzipObject(tag), new UnzipCallback(this, tag));
    }

    protected void saveToAlbum(final CosObject tag) {
        // A null user id becomes an empty string so the key can still be built.
        String userId = ComponentHolder.getInstance().getAccountManager().getUserId();
        if (userId == null) {
            userId = "";
        }
        // The key takes the user id, the current time in whole seconds (12,345 ms becomes 12),
        // VIDEO or PHOTO by file name, and the file name.
        final String key = BackupTask.buildDatedKey(userId,
                System.currentTimeMillis() / 1000,
                FileIconUtils.isVideoName(PathUtils.getExtension(tag.path)) ?
                        AlbumFileType.VIDEO :
                        AlbumFileType.PHOTO, PathUtils.getFileName(tag.path));
        // presenter.getShareLink runs with the object and that key. Success means a non-null,
        // non-empty successUris, which notifies the activity with the key and shows a toast;
        // otherwise nothing is shown.
        presenter.getShareLink(tag, key)
                .observe(this, new Observer<BatchOperationResult>() {
                    @Override
                    public void onChanged(BatchOperationResult result) {
                        if (result.successUris != null && !result.successUris.isEmpty()) {
                            ActivityBridge.sendBackupFinish(getActivity(), key);
                            CosApplication.getInstance().showToastText(
                                    CosApplication.getInstance().getString
                                            (R.string.album_save_to_success));
                        }
                    }
                });
    }

    private void unmarkStarred(final PathItem tag) {
        // The flag changes before the request and stays whatever the result; showItemMenu reads it
        // to choose between star and unstar ids. The request is presenter.deleteObject on the
        // entry.
        tag.entry.selected = false;
        observeDataWith(presenter.deleteObject(tag.entry),
                new UnmarkStarredCallback(this));
    }

    private void markStarred(final PathItem tag) {
        // Set to true before presenter.restoreObject runs, mirroring unmarkStarred.
        tag.entry.selected = true;
        observeDataWith(presenter.restoreObject(tag.entry), new MarkStarredCallback(this));
    }

    private void downloadSelectedItems() {
        List<PathItem> selected = getSelectedItems();
        List<CosObject> objects = presenter.toEntities(selected);
        // Starts true and turns false at the first object that is neither image nor video.
        // Example: [a.jpg, b.mp4] keeps true and opens the options sheet; [a.jpg, c.pdf] downloads
        // both at once, unconverted. An empty selection keeps true and opens the sheet with no
        // arguments, where a choice does nothing.
        boolean imageAndVideo = true;
        for (CosObject object : objects) {
            String ext = PathUtils.getExtension(object.path);
            if (!(FileIconUtils.isImageName(ext) || FileIconUtils.isVideoName(ext))) {
                imageAndVideo = false;
            }
        }
        if (imageAndVideo) {
            showDownloadOptionsForList(objects);
        } else {
            downloadItems(objects, false);
        }
    }

    private void downloadItem(final CosObject tag, final boolean webpToJpg) {
        // Storage write permission is requested first and a denial does nothing; once granted,
        // presenter.setAccess gets the object and the webpToJpg flag.
        requestPermission("android.permission.WRITE_EXTERNAL_STORAGE",
                new PermissionCallback() {
                    @Override
                    public void onGranted(String[] permission, int[] grantResults) {
                        presenter.setAccess(tag, webpToJpg);
                    }

                    @Override
                    public void onDenied(String[] permissions) {

                    }
                });
    }

    private void downloadItems(final List<CosObject> tags, final boolean webpToJpg) {
        requestPermission("android.permission.WRITE_EXTERNAL_STORAGE",
                new PermissionCallback() {
                    @Override
                    public void onGranted(String[] permission, int[] grantResults) {
                        // The whole list goes to setAccessList with one shared webpToJpg flag.
                        presenter.setAccessList(tags, webpToJpg);
                    }

                    @Override
                    public void onDenied(String[] permissions) {

                    }
                });
    }

    private void showInfo(PathItem tag) {
        // Opens a status fragment for the object's region, bucket and path.
        final StatusToolbarFragment fragment = new StatusToolbarFragment();
        startFragment(
                fragment,
                tag.entry.region,
                tag.entry.bucket,
                tag.entry.path
        );
    }

    private void showFormatDialog(final PathItem tag) {
        // ext must be non-empty, since substring(1) on an empty string throws. Dropping its first
        // character, the leading dot when getExtension returns one, lets ".png" match "png", so a
        // PNG is offered jpg, bmp, gif and webp.
        String ext = PathUtils.getExtension(tag.entry.path);
        List<SelectDialogFragment.SelectItem<String>> items = new ArrayList<>();
        for (String format : imageExtensions) {
            if (!format.equals(ext.substring(1))) {
                items.add(new SelectDialogFragment.SelectItem<>(format, null, null,
                        false, format));
            }
        }
        formatDialog.setItems(items);
        // Clearing the selection keeps a choice from an earlier object from carrying over; the
        // object goes in the arguments for the select callback.
        formatDialog.clearSelection();
        Bundle arguments = new Bundle();
        arguments.putParcelable("objectEntity", tag.entry);
        formatDialog.setArguments(arguments);
        DialogFragmentUtils.show(getFragmentManager(),
                "formatSelectDialog", formatDialog);
    }

    private void shareItem(CosObject object) {
        // A single folder is shared: the list holds only this object's COSUri, with its directory
        // as the base.
        List<CosObject> objects = new ArrayList<>();
        objects.add(object);
        ArrayList<COSUri> uriList = new ArrayList<>();
        for (CosObject item : objects) {
            COSUri uri = COSUri.getInstanceFromObjectEntity(item);
            uriList.add(uri);
        }
        ShareLinkDialog dialog = ShareLinkDialog.newInstance(object.region, object.bucket,
                object.getDirectory(), uriList);
        DialogFragmentUtils.show(getFragmentManager(), "ShareObjectsMain", dialog);
    }

    private void showDownloadOptions(CosObject object) {
        // Arguments are cleared first so an earlier object or list is not reused; with a null
        // object they stay null and runDownloadOptions does nothing.
        downloadMenu.setArguments(null);
        if (object != null) {
            Bundle arguments = new Bundle();
            arguments.putBoolean("isMultiSelect", false);
            arguments.putParcelable("objectEntity", object);
            downloadMenu.setArguments(arguments);
        }
        DialogFragmentUtils.show(getFragmentManager(),
                "downloadOptions", downloadMenu);
    }

    private void showDownloadOptionsForList(List<CosObject> objects) {
        downloadMenu.setArguments(null);
        // A null or empty list leaves the arguments null. The list is copied into an ArrayList,
        // which putParcelableArrayList requires.
        if (objects != null && objects.size() > 0) {
            Bundle arguments = new Bundle();
            arguments.putBoolean("isMultiSelect", true);
            arguments.putParcelableArrayList("objectEntitys", new ArrayList<>(objects));
            downloadMenu.setArguments(arguments);
        }
        DialogFragmentUtils.show(getFragmentManager(),
                "downloadOptions", downloadMenu);
    }

    private void runDownloadOptions(boolean webpToJpg) {
        // Reads back what showDownloadOptions or showDownloadOptionsForList stored; isMultiSelect
        // picks the list key or the single-object key.
        Bundle arguments = downloadMenu.getArguments();
        if (arguments != null) {
            boolean isMultiSelect = arguments.getBoolean("isMultiSelect");
            if (isMultiSelect) {
                List<CosObject> objects = arguments.getParcelableArrayList("objectEntitys");
                downloadItems(objects, webpToJpg);
            } else {
                CosObject tag = arguments.getParcelable("objectEntity");
                downloadItem(tag, webpToJpg);
            }
        }
    }

    @Override
    protected void initHelpers() {
        super.initHelpers();
        // Both dialogs are built once here and reused; showRenameDialog and showFormatDialog use
        // them, so this must run first.
        renameDialog = new FileNameDialog();
        renameDialog.setListener(new FileNameDialog.OnNameConfirmListener() {
            @Override
            public void onNameConfirmed(String name, String msg, boolean depth, boolean confirm) {
                // Idling is turned off when a name is confirmed and back on at SUCCESS or ERROR; a
                // LOADING update leaves it off.
                ActivityBridge.applyIdling(getActivity(), false);
                CosObject object = renameDialog.getArguments().getParcelable("objectEntity");
                // The region, bucket and directory come from the object in the dialog's arguments;
                // the other values are the dialog's inputs.
                LiveData<Resource<Boolean>> ret = presenter.createObjects(
                        object.region, object.bucket, object.getDirectory(),
                        name, msg, depth, confirm
                );
                ret.observe(ResourceActionsFragment.this, new Observer<Resource<Boolean>>() {
                    @Override
                    public void onChanged(Resource<Boolean> data) {
                        // Every status update reaches the dialog before the idling check.
                        renameDialog.onStateChanged(data);
                        if (data.status == Resource.ResourceStatus.SUCCESS ||
                                data.status == Resource.ResourceStatus.ERROR) {
                            ActivityBridge.applyIdling(getActivity(), true);
                        }
                    }
                });
            }
        });

        formatDialog = new SelectDialogFragment<>();
        formatDialog.setCallback(new SelectDialogFragment.SelectListener<String>() {
            @Override
            public void onSelected(int position, String data) {
                // A null or empty format shows the not-available message and stops.
                if (TextUtils.isEmpty(data)) {
                    MessageUtils.showMessage(getContext(), resources.getString(
                            R.string.media_not_available), 0);
                    return;
                }
                CosObject tag = formatDialog.getArguments().getParcelable("objectEntity");
                // The chosen format string becomes the name passed to createFileAt.
                createFileAt(tag, data);
            }

            @Override
            public void onCancel2() {

            }
        });
    }

    private void setupIndicator(SimpleIndicatorView indicatorView) {
        if (indicatorView == null) {
            return;
        }
        // Left is download, right is delete, the sheet's first option is move and its second copy.
        // Each reads the selection before hideProgress leaves select mode.
        indicatorView.setOnIndicatorClickListener(new SimpleIndicatorView
                .OnIndicatorClickListener() {
            @Override
            public void onLeftIndicatorClick() {
                downloadSelectedItems();
                hideProgress();
            }

            @Override
            public void onRightIndicatorClick() {
                deleteSelectedItems();
                hideProgress();
            }

            @Override
            public void onSheetFirstOption() {
                moveSelectedItems();
                hideProgress();
            }

            @Override
            public void onSheetSecondOption() {
                copySelectedItems();
                hideProgress();
            }
        });
        // Starts in the selected state; onSelectionUpdated later sets it from the total count.
        indicatorView.updateSelection(true);
        indicatorView.setFragmentManager(getFragmentManager());
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        // Unchecked cast; a view model of any other type throws ClassCastException here.
        presenter = (EntryListViewModel<ObjectListing>) getViewModel();
    }

    @Override
    protected int getItemCount() {
        // Counts only file rows, skipping null rows, rows without an entry and folders. Example:
        // two folders and three files give 3.
        List<PathItem> items = (List<PathItem>) browseAdapter.getItems();
        int count = 0;
        if (items != null) {
            for (PathItem item : items) {
                if (item != null && item.entry != null && !item.entry.isFolder()) {
                    count++;
                }
            }
        }
        return count;
    }
}
