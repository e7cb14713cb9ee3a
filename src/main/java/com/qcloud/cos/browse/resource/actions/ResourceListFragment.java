/*
 * Shows a list of buckets and paths, each wrapped as a RegionItem, and turns taps on them into
 * navigation or into bucket, folder and file operations. createListViewModel builds the shared
 * BucketViewModel and sets bucketMode from the host activity, and both fields stay null or false
 * until that call. A primary tap checks the row, and showItemOptions picks the bucket, directory
 * or file bottom sheet from the row's type. Each sheet's listener calls a helper that starts a
 * view model request and reports it through a LoadCallback subclass or an inline Observer. A
 * secondary tap opens the bucket, folder or object, and the results of the new-bucket and
 * access-resource screens come back through onActivityResult.
 */
package com.qcloud.cos.browse.resource.actions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.coslib.api.Region;
import com.qcloud.cos.base.coslib.api.RegionsManager;
import com.qcloud.cos.base.coslib.api.result.BatchOperationResult;
import com.qcloud.cos.base.coslib.db.backup.entity.BackupTask;
import com.qcloud.cos.base.coslib.db.bucket.CosResource;
import com.qcloud.cos.base.coslib.db.bucket.PathResource;
import com.qcloud.cos.base.coslib.modules.backup.AlbumFileType;
import com.qcloud.cos.base.coslib.ui.BottomSheetMenuFragment;
import com.qcloud.cos.base.coslib.ui.SelectDialogFragment;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.resource.ListResult;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.component.BrowserBackgroundTip;
import com.qcloud.cos.base.ui.component.FragmentContainerActivity;
import com.qcloud.cos.base.ui.dialog.ConfirmDialog;
import com.qcloud.cos.base.ui.framework.PermissionCallback;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import com.qcloud.cos.base.ui.ui.list.HeaderFooterAdapter;
import com.qcloud.cos.base.ui.ui.toolbar.BrowserToolbar;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;
import com.qcloud.cos.base.ui.util.FileTypes;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.component.activity.BucketDomainActivity;
import com.qcloud.cos.browse.component.fragments.BucketAclFragment;
import com.qcloud.cos.browse.component.fragments.BucketListFragment;
import com.qcloud.cos.browse.resource.actions.ResourceListFragment2;
import com.qcloud.cos.browse.resource.AccessResourceActivity;
import com.qcloud.cos.browse.resource.BrowserFolderActivity;
import com.qcloud.cos.browse.resource.BrowserPlayerActivity;
import com.qcloud.cos.browse.resource.ObjectDetailActivity;
import com.qcloud.cos.browse.resource.browser.RequestListFragment.RequestLauncher;
import com.qcloud.cos.browse.resource.newbucket.NewBucketActivity;
import com.qcloud.cos.browse.resource.preview.PreviewObjectActivity;
import com.qcloud.cos.browse.resource.adapter.ObjectSearchAdapter;
import com.qcloud.cos.browse.resource.list.RegionItem;
import com.qcloud.cos.browse.resource.listing.SearchableListViewModel;
import com.qcloud.cos.browse.resource.listing.BucketViewModel;
import com.qcloud.cos.browse.resource.listing.ResourceListViewModel;
import com.qcloud.cos.browse.resource.share.v.ShareLinkDialog;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.router.core.QRouter;

import app.bucket.ComponentHolder;
import f.d.a.a.l.account.AccountInfo;
import f.d.a.a.l.account.CurrentAccount;
import app.track.event.TrackHelper;
import app.transfer.state.TransferTask;
import f.d.a.a.l.util.ActivityBridge;
import f.d.a.a.l.util.FileIconUtils;
import f.d.a.a.l.util.TimeUtils;
import app.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The generic arguments tie the base list to RegionItem rows loaded from a List<CosResource>, and
 * every helper reads the row's CosResource through item.region.
 */
public class ResourceListFragment extends BrowserListFragment<RegionItem, List<CosResource>> {
    /**
     * These are the targets offered by the convert-format dialog; showFormatSelect drops the one
     * equal to the current extension minus its first character.
     */
    private final String[] IMAGE_EXTENSIONS = new String[]{"jpg", "bmp", "gif", "png", "webp"};

    /**
     * Assigned in bindViews and read in onBeforeListSetup, so bindViews has to run before list
     * setup.
     */
    private BrowserToolbar toolbar;

    /**
     * The bottom sheets are built once in onAfterInit and reused. The row they act on travels as
     * the sheet tag, while the download and format sheets carry a COSUri under "cosUri" in their
     * arguments.
     */
    private BottomSheetMenuFragment<RegionItem> fileOptionsSheet;
    private BottomSheetMenuFragment<RegionItem> bucketOptionsSheet;
    private BottomSheetMenuFragment<RegionItem> directoryOptionsSheet;
    private BottomSheetMenuFragment<Void> bucketAddOptionsSheet;
    private BottomSheetMenuFragment<RegionItem> downloadOptionsSheet;
    /**
     * Holds the ascending and descending sort buttons; it is created in initHelpers and shown by
     * onFabClick.
     */
    private PopupWindow morePopup;
    private SelectDialogFragment<String> formatSelectSheet;

    /**
     * The same instance that createListViewModel returns; it keeps the sort flag inAlbumBackup
     * that openSearch forwards.
     */
    private BucketViewModel mViewModel;
    /**
     * True when the host activity is a BrowserFolderActivity. It picks the toolbar menu, makes a
     * secondary tap open VersionPickerFragment, and sets hideFolders on the view model.
     */
    private boolean bucketMode;

    public ResourceListFragment() {
        // Set in the constructor, so the flag is already false before any lifecycle callback of
        // the base class runs.
        autoObserve = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.resource_list;
    }

    @Override
    protected void initHelpers() {
        super.initHelpers();
        // The popup content is inflated with no parent, and the fourth PopupWindow argument makes
        // the popup focusable.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.more_popup, null);
        contentView.findViewById(R.id.sort_asc).setOnClickListener(this::onSortAscClick);
        contentView.findViewById(R.id.sort_desc).setOnClickListener(this::onSortDescClick);
        morePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        formatSelectSheet = new SelectDialogFragment<>();
        formatSelectSheet.setCallback(new SelectDialogFragment.SelectListener<String>() {
            @Override
            public void onSelected(int pos, String item) {
                // The chosen item is an extension string such as "png" and is passed unchanged as
                // the new name; TextUtils.isEmpty rejects both null and empty values.
                if (TextUtils.isEmpty(item)) {
                    MessageUtils.showMessage(getContext(), resources.getString(R.string.invalid_name), Toast.LENGTH_SHORT);
                    return;
                }
                // These arguments come from showFormatSelect, the only place that shows this
                // sheet, and name the object to rename.
                Bundle bundle = formatSelectSheet.getArguments();
                COSUri cosUri = bundle.getParcelable("cosUri");
                renameObject(cosUri, item);
            }

            @Override
            public void onCancel2() {

            }
        });
    }

    @Override
    protected void onBeforeListSetup() {
        super.onBeforeListSetup();
        // bindToolbar receives the field set in bindViews; a null field here would mean bindViews
        // had not run yet.
        bindToolbar(toolbar);
        // Firing toolbar action 1 opens the add menu through onAddLongClick.
        toolbar.setOnAction1FireListener(this::onAddLongClick);
        // bucketMode was fixed by createListViewModel: BrowserFolderActivity hosts get the select
        // menu and all other hosts get the browse menu.
        if (bucketMode) {
            toolbar.showSelectMenu();
        } else {
            toolbar.showBrowseMenu();
        }
        toolbar.setOnCancelClickListener(this::onCancelClick);
    }

    @Override
    protected boolean isActionVisible() {
        return false;
    }

    @Override
    protected void onActionButtonClick() {
        // The search event is reported before SearchBucketFragment opens.
        TrackHelper.reportSearchBucket();
        openSearch();
    }

    @Override
    protected void onFabClick(View fabView) {
        // The offsets shift the dropdown 150 px left and 15 px down from the anchor's bottom-left
        // corner.
        morePopup.showAsDropDown(fabView, -150, 15);
    }

    @Override
    protected void setupBackgroundTip() {
        BrowserBackgroundTip backgroundTip = getBackgroundTip();
        backgroundTip.setOnActionAndStyleClickListener(new BrowserBackgroundTip.OnStyleClickListener() {
            @Override
            public void onStyleClick(View view, int style) {
                // Style 6 is the one onDataLoaded shows for an empty successful load, so its
                // button leads to bucket creation.
                if (style == 6) {
                    onNewBucketAction();
                }
            }
        });
    }

    @Override
    protected void onAfterInit() {
        super.onAfterInit();

        // The bucket sheet is built first; the other sheets follow, and none of them depends on
        // it.
        setupBucketOptionsSheet();

        bucketAddOptionsSheet = new BottomSheetMenuFragment<>();
        bucketAddOptionsSheet.setMenuRes(R.menu.bucket_add);
        bucketAddOptionsSheet.setListener(new BottomSheetMenuFragment.MenuListener<Void>() {
            @Override
            public void onItemSelected(View itemView, int itemId, Void item) {
                // Each add-menu entry reports its own tracking event; the three upload entries
                // then call an inherited helper with a null argument.
                if (itemId == R.id.new_bucket) {
                    onNewBucketAction();
                } else if (itemId == R.id.access_resource) {
                    onAccessResourceAction();
                } else if (itemId == R.id.upload_image) {
                    TrackHelper.reportUploadCameraClick();
                    requestCameraPermission(null);
                } else if (itemId == R.id.upload_file) {
                    TrackHelper.reportUploadFileClick();
                    confirmLeave(null);
                } else if (itemId == R.id.upload_link) {
                    TrackHelper.reportUploadLinkClick();
                    pickFileWithoutUri(null);
                }
            }

            @Override
            public void onCancel(Void item) {

            }
        });

        fileOptionsSheet = new BottomSheetMenuFragment<>();
        directoryOptionsSheet = new BottomSheetMenuFragment<>();
        downloadOptionsSheet = new BottomSheetMenuFragment<>();
        fileOptionsSheet.setMenuRes(R.menu.file_options);
        directoryOptionsSheet.setMenuRes(R.menu.directory_options);
        downloadOptionsSheet.setMenuRes(R.menu.download_options);
        fileOptionsSheet.setListener(new BottomSheetMenuFragment.MenuListener<RegionItem>() {
            @Override
            public void onItemSelected(View itemView, int itemId, RegionItem item) {
                // The cast holds because showItemOptions shows this sheet only for PathResource
                // rows of path type 2.
                PathResource pathEntity = (PathResource) item.region;

                // Menu ids map to helpers: unzip goes to copyObject, copy_url to deleteObject and
                // add_to_album to uploadFile. Most branches then uncheck the row that the primary
                // tap checked.
                if (itemId == R.id.unzip) {
                    TrackHelper.reportFileUnarchiveClick();
                    copyObject(pathEntity);
                } else if (itemId == R.id.copy_url) {
                    TrackHelper.reportFileMoveClick();
                    deleteObject(pathEntity);
                    setItemChecked(item, false);
                } else if (itemId == R.id.add_to_album) {
                    TrackHelper.reportFileAddToAlbumClick();
                    uploadFile(pathEntity);
                    setItemChecked(item, false);
                } else if (itemId == R.id.download) {
                    TrackHelper.reportFileDownloadClick();
                    String extension = PathUtils.getExtension(pathEntity.path);
                    // Images and videos get a second sheet to choose a favorite or a normal
                    // download; any other file goes straight to a normal download with force
                    // false.
                    if (FileIconUtils.isImageName(extension) || FileIconUtils.isVideoName(extension)) {
                        showDownloadOptions(pathEntity);
                    } else {
                        downloadObject(COSUri.getInstanceFromPathEntity(pathEntity), false);
                    }
                    setItemChecked(item, false);
                } else if (itemId == R.id.rename) {
                    showRenameDialog(pathEntity);
                    setItemChecked(item, false);
                } else if (itemId == R.id.convert_format) {
                    showFormatSelect(pathEntity);
                    setItemChecked(item, false);
                } else if (itemId == R.id.remove_from_list) {
                    // Removal asks for confirmation first, and confirmDeleteBucket sends the
                    // request only on the positive button.
                    confirmDeleteBucket(item);
                    setItemChecked(item, false);
                }
            }

            @Override
            public void onCancel(RegionItem item) {
                // Dismissing the sheet also clears the check set by onPrimaryAction.
                setItemChecked(item, false);
            }
        });

        directoryOptionsSheet.setListener(new BottomSheetMenuFragment.MenuListener<RegionItem>() {
            @Override
            public void onItemSelected(View itemView, int itemId, RegionItem item) {
                // The directory sheet acts only on share and remove_from_list; any other id does
                // nothing here.
                if (itemId == R.id.share) {
                    TrackHelper.reportFolderShareClick();
                    shareObject((PathResource) item.region);
                    setItemChecked(item, false);
                } else if (itemId == R.id.remove_from_list) {
                    confirmDeleteBucket(item);
                    setItemChecked(item, false);
                }
            }

            @Override
            public void onCancel(RegionItem item) {
                setItemChecked(item, false);
            }
        });

        downloadOptionsSheet.setListener(new BottomSheetMenuFragment.MenuListener<RegionItem>() {
            @Override
            public void onItemSelected(View itemView, int itemId, RegionItem item) {
                // Both download choices read the COSUri that showDownloadOptions put in this
                // sheet's arguments; the favorite choice passes true as force.
                if (itemId == R.id.download_favorite) {
                    downloadFromArguments(true);
                } else if (itemId == R.id.download_normal) {
                    downloadFromArguments(false);
                } else if (itemId == R.id.cancel) {
                    downloadOptionsSheet.dismiss();
                }
            }

            @Override
            public void onCancel(RegionItem item) {
                setItemChecked(item, false);
            }
        });
    }

    private void onSortAscClick(View view) {
        // The ascending choice clears inAlbumBackup and the descending choice sets it; openSearch
        // later sends the flag as isSearchBucketTag.
        mViewModel.inAlbumBackup = false;
        setEmptyTextRes(R.string.empty_text_asc);
        morePopup.dismiss();
    }

    private void onSortDescClick(View view) {
        mViewModel.inAlbumBackup = true;
        setEmptyTextRes(R.string.empty_text_desc);
        morePopup.dismiss();
    }

    @Override
    protected void onAfterListSetup() {
        super.onAfterListSetup();
        // The list starts with the ascending empty text, matching the ascending option of the sort
        // popup.
        setEmptyTextRes(R.string.empty_text_asc);
    }

    private boolean onAddLongClick(View view) {
        showAddOptions();
        TrackHelper.reportBucketRightItemClick();
        return true;
    }

    private void onCancelClick(View view) {
        goBack();
    }

    private void goBack() {
        // getActivity returns null while the fragment is detached, so the back press is skipped in
        // that case.
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    private void onNewBucketAction() {
        // Reached from both the add sheet and the background-tip button.
        startNewBucket();
    }

    /**
     * Builds the bucket-root path "/" for the item's region and bucket, then reports the view
     * model result through DirectoryDeleteCallback.
     */
    private void createDirectory(CosResource item) {
        PathResource dirPath = PathResource.create(item.region, item.bucket, "/");
        // Called by the bucket sheet's remove_from_list entry. The callback shows delete_success
        // on success, and errors are left to the inherited LoadCallback handling.
        observeDataWith(mViewModel.deleteBucket(dirPath), new DirectoryDeleteCallback(this));
    }

    /**
     * Uses the bucket root "/" of the item. A success is reported through DirectoryCreateCallback.
     */
    private void deleteDirectory(CosResource item) {
        // Called by the bucket sheet's add_to_list entry, which showItemOptions marks for rows
        // that isRootPath matches.
        observeDataWith(mViewModel.copyObject(item.region, item.bucket, "/"), new DirectoryCreateCallback(this));
    }

    protected void renameObject(COSUri cosUri, String newName) {
        // The renaming message appears before the request starts; RenameCallback later shows
        // either the error text or rename_success.
        MessageUtils.showMessage(getContext(), resources.getString(R.string.renaming), Toast.LENGTH_SHORT);
        ResourceListViewModel viewModel = (ResourceListViewModel) getViewModel();
        // newName goes to updateAcl as is; when it comes from the format dialog, it is a bare
        // extension such as "webp".
        observeDataWith(viewModel.updateAcl(cosUri, newName), new RenameCallback(this));
    }

    protected void copyObject(PathResource pathEntity) {
        COSUri cosUri = COSUri.getInstanceFromPathEntity(pathEntity);
        ResourceListViewModel viewModel = (ResourceListViewModel) getViewModel();
        // The same COSUri instance goes to unzipObject and to RegionUnzipCallback.
        observeDataWith(viewModel.unzipObject(cosUri), new RegionUnzipCallback(this, cosUri));
    }

    protected void uploadFile(PathResource pathEntity) {
        COSUri cosUri = COSUri.getInstanceFromPathEntity(pathEntity);
        ResourceListViewModel viewModel = (ResourceListViewModel) getViewModel();

        // A null user id becomes an empty string so that the key can still be built.
        String userId = ComponentHolder.getInstance().getAccountManager().getUserId();

        // The key is built from the user id, the current time in whole seconds (5,999 ms becomes
        // 5), VIDEO when the key's extension is a video name and PHOTO otherwise, and the file
        // name.
        final String key = BackupTask.buildDatedKey(
            userId == null ? "" : userId, System.currentTimeMillis() / 1000L,
                FileIconUtils.isVideoName(PathUtils.getExtension(cosUri.key)) ? AlbumFileType.VIDEO : AlbumFileType.PHOTO,
                PathUtils.getFileName(cosUri.key));
        // The observer is bound to this fragment's lifecycle, and each call adds a new one.
        viewModel.batchOperate(cosUri, key).observe(this, new Observer<BatchOperationResult>() {
            @Override
            public void onChanged(BatchOperationResult batchOperationResult) {
                List<COSUri> successUris = batchOperationResult.successUris;
                // The backup counts as done when at least one URI succeeded; sendBackupFinish then
                // receives the same key that was built above.
                if (successUris != null && successUris.size() > 0) {
                    ActivityBridge.sendBackupFinish(getActivity(), key);
                    CosApplication.getInstance().showToastText(CosApplication.getInstance().getString(R.string.backup_success));
                }
            }
        });
    }

    protected void deleteObject(PathResource pathEntity) {
        // Reached from the copy_url entry; CopyUrlCallback copies the string result of
        // getObjectDetail to the clipboard.
        COSUri cosUri = COSUri.getInstanceFromPathEntity(pathEntity);
        ResourceListViewModel viewModel = (ResourceListViewModel) getViewModel();
        observeDataWith(viewModel.getObjectDetail(cosUri), new CopyUrlCallback(this));
    }

    private boolean isRootPath(CosResource item) {
        // Linear scan over the adapter's current rows; rows that are not a PathResource, or that
        // belong to another region or bucket, are skipped.
        List<? extends RegionItem> regionItems = getAdapter().getItems();
        for (RegionItem regionItem : regionItems) {
            if (!(regionItem.region instanceof PathResource)) {
                continue;
            }
            PathResource pathResource = (PathResource) regionItem.region;
            if (!(pathResource.region.equals(item.region)) || !(pathResource.bucket.equals(item.bucket))) {
                continue;
            }
            // An empty path or "/" marks the bucket root. Example: for region r and bucket b, a
            // listed PathResource(r, b, "/") returns true on the first match.
            if (pathResource.path.length() == 0 || "/".equals(pathResource.path)) {
                return true;
            }
        }
        return false;
    }

    private void showFormatSelect(PathResource pathResource) {
        // 记录当前选中的图片类型，并从列表移除
        List<SelectDialogFragment.SelectItem<String>> items = new ArrayList<>();
        String extension = PathUtils.getExtension(pathResource.path);
        for (String ext : IMAGE_EXTENSIONS) {
            // Example: if the extension minus its first character is "png", the dialog offers jpg,
            // bmp, gif and webp.
            if (ext.equals(extension.substring(1))) {
                continue;
            }
            // Each item uses the extension as both its label and its value, so onSelected receives
            // the extension string.
            items.add(new SelectDialogFragment.SelectItem(ext, null, null, false, ext));
        }
        formatSelectSheet.setItems(items);
        // The sheet is reused, so the previous selection is cleared before it shows again.
        formatSelectSheet.clearSelection();

        Bundle arguments = new Bundle();
        COSUri cosUri = COSUri.getInstanceFromPathEntity(pathResource);
        // The arguments are replaced on every call, so onSelected always reads the object from the
        // latest showing.
        arguments.putParcelable("cosUri", cosUri);
        formatSelectSheet.setArguments(arguments);
        DialogFragmentUtils.show(getFragmentManager(), "formatSelectDialog", formatSelectSheet);
    }

    private void showRenameDialog(PathResource pathResource) {
        COSUri cosUri = COSUri.getInstanceFromPathEntity(pathResource);
        // The rename screen receives the region, bucket and key of the chosen object.
        startFragment(new RenameObjectFragment(), cosUri.region, cosUri.bucket, cosUri.key);
    }

    private void showItemOptions(RegionItem item) {
        try {
            // Rows that are not a PathResource go to the bucket sheet, whose subtitle is the row's
            // appId parsed by TimeUtils.parseUtc.
            if (!(item.region instanceof PathResource)) {
                bucketOptionsSheet.setHeaderRes(item.region.bucket, TimeUtils.parseUtc(item.region.appId), R.drawable.icon_bucket);
                bucketOptionsSheet.setTag(item);
                // isRootPath decides whether add_to_list or remove_from_list is marked; the
                // sheet's listener maps these to deleteDirectory and createDirectory.
                if (isRootPath(item.region)) {
                    bucketOptionsSheet.setCheckedItemIds(R.id.add_to_list);
                } else {
                    bucketOptionsSheet.setCheckedItemIds(R.id.remove_from_list);
                }
                DialogFragmentUtils.show(getFragmentManager(), "bucketOptions", bucketOptionsSheet);
                return;
            }
            // path type: 0 bucket, 1 directory, 2 file
            int pathType = item.region.getPathType();
            switch (pathType) {
                case 0:
                    // A PathResource of type 0 uses the region name as its subtitle and always
                    // marks add_to_list.
                    bucketOptionsSheet.setHeaderRes(item.region.bucket, item.region.region, R.drawable.icon_bucket);
                    bucketOptionsSheet.setTag(item);
                    bucketOptionsSheet.setCheckedItemIds(R.id.add_to_list);

                    DialogFragmentUtils.show(getFragmentManager(), "bucketOptions", bucketOptionsSheet);
                    break;
                case 1:
                    String folderName = PathUtils.getFileName(((PathResource) item.region).path);
                    directoryOptionsSheet.setHeaderRes(folderName, "", R.drawable.icon_folder);
                    directoryOptionsSheet.setTag(item);
                    // Called with no ids before setCheckedItems supplies the list for this
                    // showing.
                    directoryOptionsSheet.setCheckedItemIds();

                    // For a folder, the listed ids are object_info and add_to_list.
                    List<Integer> checkedFileItems = new ArrayList<Integer>();
                    checkedFileItems.add(R.id.object_info);

                    checkedFileItems.add(R.id.add_to_list);
                    directoryOptionsSheet.setCheckedItems(checkedFileItems);
                    DialogFragmentUtils.show(getFragmentManager(), "directoryMoreOptions", directoryOptionsSheet);
                    break;
                case 2:
                    String fileName = PathUtils.getFileName(((PathResource) item.region).path);
                    String extension = PathUtils.getExtension(((PathResource) item.region).path);
                    fileOptionsSheet.setHeaderRes(fileName, "", FileIconUtils.getIconResId(CosApplication.getInstance(), extension));
                    fileOptionsSheet.setTag(item);
                    fileOptionsSheet.setCheckedItemIds();
                    // Five ids are always listed, and the extension checks below add more.
                    // Example: a file that FileTypes treats as video and whose path does not end
                    // in ".zip" adds unzip and convert_format but not add_to_album.
                    List<Integer> checkedFile = new ArrayList<Integer>();
                    checkedFile.add(R.id.share_object);
                    checkedFile.add(R.id.move_object);
                    checkedFile.add(R.id.copy_object);
                    checkedFile.add(R.id.object_info);
                    checkedFile.add(R.id.add_to_list);
                    // The ".zip" check runs on the full path and is case-sensitive, so "A.ZIP"
                    // still adds unzip.
                    if (!((PathResource) item.region).path.endsWith(".zip")) {
                        checkedFile.add(R.id.unzip);
                    }
                    if (!FileTypes.isVideoFile(extension) && !FileTypes.isImageFile(extension)) {
                        checkedFile.add(R.id.add_to_album);
                    }
                    if (!FileTypes.isImageFile(extension)) {
                        checkedFile.add(R.id.convert_format);
                    }
                    fileOptionsSheet.setCheckedItems(checkedFile);
                    DialogFragmentUtils.show(getFragmentManager(), "fileMoreOptions", fileOptionsSheet);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception, such as a failed cast or parse, is printed and no sheet appears; the
            // row stays checked from onPrimaryAction.
            e.printStackTrace();
        }

    }

    private void showAddOptions() {
        // The reused sheet gets the sub-account menu for SUB accounts and bucket_add otherwise;
        // with no account, the menu from the previous showing stays.
        AccountInfo info = CurrentAccount.getInstance().getAccount();
        if (info != null) {
            if (info.getAccountType() == AccountInfo.AccountType.SUB) {
                bucketAddOptionsSheet.setMenuRes(R.menu.bucket_add_sub);
            } else {
                bucketAddOptionsSheet.setMenuRes(R.menu.bucket_add);
            }
        }
        DialogFragmentUtils.show(getFragmentManager(), "bucketAddOptions", bucketAddOptionsSheet);
    }

    private void showDownloadOptions(PathResource pathEntity) {
        // Old arguments are cleared first, so a null pathEntity cannot reuse the previous COSUri;
        // downloadFromArguments then finds no bundle and does nothing.
        downloadOptionsSheet.setArguments(null);
        if (pathEntity != null) {
            Bundle arguments = new Bundle();
            COSUri cosUri = COSUri.getInstanceFromPathEntity(pathEntity);
            arguments.putParcelable("cosUri", cosUri);
            downloadOptionsSheet.setArguments(arguments);
        }

        DialogFragmentUtils.show(getFragmentManager(), "downloadOptions", downloadOptionsSheet);
    }

    private void shareObject(PathResource pathEntity) {

        COSUri cosUri = COSUri.getInstanceFromPathEntity(pathEntity);
        ArrayList<COSUri> selected = new ArrayList<>();
        selected.add(cosUri);

        // The share dialog gets the parent path of the key as its directory, plus a one-element
        // selection list.
        ShareLinkDialog shareLinkDialog = ShareLinkDialog.newInstance(cosUri.region, cosUri.bucket, PathUtils.getParentPath(cosUri.key), selected);
        DialogFragmentUtils.show(getFragmentManager(), "ShareObjectsMain", shareLinkDialog);
    }

    protected void startNewBucket() {
        Intent startIntent = new Intent();
        // Falls back to the application context when the fragment is detached.
        startIntent.setClass(getContext() != null ? getContext() : CosApplication.getInstance(),
                NewBucketActivity.class);
        // Request code 10011 is the one that onActivityResult treats as a new bucket and opens.
        startActivityForResult(startIntent, 10011);
    }

    private void startAccessResource() {
        Intent startIntent = new Intent();
        startIntent.setClass(getContext() != null ? getContext() : CosApplication.getInstance(),
                AccessResourceActivity.class);
        // onActivityResult handles request code 10012 by reading the region, bucket and prefix and
        // then calling copyObject on the view model.
        startActivityForResult(startIntent, 10012);
    }

    private void onAccessResourceAction() {
        startAccessResource();
    }

    private CosResource parseBucketFromIntent(Intent data) {
        // The created bucket comes back in the "region" and "name" extras, and the two empty
        // strings fill the remaining CosResource fields.
        String region = data.getStringExtra("region");
        String bucket = data.getStringExtra("name");
        CosResource item = CosResource.create(region, bucket, "", "");
        return item;
    }

    private PathResource parsePathFromIntent(Intent data) {
        // The access screen returns the "region", "bucket" and "prefix" extras; getStringExtra
        // gives null for any extra that is missing.
        String region = data.getStringExtra("region");
        String bucket = data.getStringExtra("bucket");
        String prefix = data.getStringExtra("prefix");
        return PathResource.create(region, bucket, prefix);
    }

    private void openSearch() {
        SearchBucketFragment fragment = new SearchBucketFragment();
        Bundle arguments = new Bundle();
        // The current sort flag travels as isSearchBucketTag, and the search fragment starts with
        // no region or bucket and an empty key.
        arguments.putBoolean("isSearchBucketTag", mViewModel.inAlbumBackup);
        fragment.setArguments(arguments);
        startFragment(fragment, null, null, "");
    }

    @Override
    protected HeaderFooterAdapter<RegionItem> createAdapter() {
        ObjectSearchAdapter headerFooterAdapter = new ObjectSearchAdapter();
        headerFooterAdapter.setListener(new ObjectSearchAdapter.ObjectActionListener() {
            @Override
            public void onPrimaryAction(RegionItem item) {
                // The row is checked before its sheet shows; each sheet's cancel, and most of its
                // entries, uncheck it again.
                setItemChecked(item, true);
                showItemOptions(item);
                TrackHelper.reportBucketMoreClick();
            }

            @Override
            public void onSecondaryAction(RegionItem item) {
                // In bucketMode the tap opens the version picker at the bucket root. Otherwise,
                // rows with loaded set open through openFolder, and all other rows open by path
                // type through openItem.
                if (bucketMode) {
                    openBucketRoot(item.region);
                } else {
                    CosResource region = item.region;
                    if (region.loaded) {
                        openFolder(region);
                    } else {
                        openItem(region);
                    }
                }
            }
        });
        return headerFooterAdapter;
    }

    private void openBucketRoot(CosResource item) {
        // An empty key means the bucket root.
        startFragment(new VersionPickerFragment(), item.region, item.bucket, "");
    }

    private void openFolder(CosResource item) {
        ResourceListFragment2 fragment = new ResourceListFragment2();
        String prefix = "";
        // Example: "/photos/raw" becomes "photos/raw/", and "/" becomes "" so the bucket root
        // opens; a row that is not a PathResource uses "".
        if (item instanceof PathResource) {
            prefix = ((PathResource) item).path;
        }
        if (prefix.startsWith("/")) {
            prefix = prefix.substring(1);
        }
        if (!TextUtils.isEmpty(prefix) && !prefix.endsWith("/")) {
            prefix += "/";
        }
        startFragment(fragment, item.region, item.bucket, prefix);
    }

    private void openBucketLogs(CosResource item) {
        Bundle data = new Bundle();

        data.putString("region", item.region);
        data.putString("bucket", item.bucket);
        // The appId field goes under "time", the same field that showItemOptions parses for the
        // bucket sheet's subtitle.
        data.putString("time", item.appId);
        FragmentContainerActivity.startFragment(this, BucketListFragment.class, data);

    }

    private void openBucketDetail(CosResource item) {
        Bundle data = new Bundle();
        data.putString("region", item.region);
        data.putString("bucket", item.bucket);
        FragmentContainerActivity.startFragment(this, BucketAclFragment.class, data);
    }

    private void openBucketDomain(CosResource item) {
        // getActivity must be non-null here; the intent carries the region and bucket as extras.
        Intent startIntent = new Intent(getActivity(), BucketDomainActivity.class);
        startIntent.putExtra("region", item.region);
        startIntent.putExtra("bucket", item.bucket);
        startActivity(startIntent);
    }

    private void openBucketSettings(CosResource item) {
        // The last argument is null here, while onDocumentPreviewReady passes "docPreview" in the
        // same slot.
        RequestLauncher.launch(this, item.region, item.bucket, null);
    }

    private void openMiniProgram(CosResource item) {
        TrackHelper.reportBucketMonitor();
        Context context = CosApplication.getInstance().getApplicationContext();

        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        // The app is registered before the request is sent.
        api.registerApp("YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 原始ID
        // String.format inserts the bucket and region without URL encoding; bucket b1 in region r1
        // yields "...bucket=b1&region=r1".
        String path = String.format("pages/products/cos/index?go=bucket-overview&bucket=%s&region=%s", item.bucket, item.region);
        req.path = path;
        // The type is 1 when isFourPartVersion() is true and 0 otherwise.
        req.miniprogramType = CosApplication.getInstance().isFourPartVersion() ? 1 : 0;
        api.sendReq(req);
    }

    private void openNetworkDiagnose(CosResource item) {
        // Navigates by route path, passing the region and bucket under REGION and BUCKET.
        QRouter.getInstance()
                .build("/network/diagnose")
                .withString("REGION", item.region)
                .withString("BUCKET", item.bucket)
                .navigation();
    }

    private void openItem(CosResource item) {
        // path type: 0 bucket, 1 directory, 2 file
        switch (item.getPathType()) {
            case 0:
                // Type 0 opens the bucket root with an empty prefix.
                ResourceListFragment2 objectListFragment = new ResourceListFragment2();
                startFragment(objectListFragment, item.region, item.bucket, "");
                break;
            case 1:
                ResourceListFragment2 browserFragment = new ResourceListFragment2();

                // Only a leading "/" is stripped here; unlike openFolder, no trailing "/" is
                // added, so "/docs" becomes "docs".
                String prefix = ((PathResource) item).path;
                if (prefix.startsWith("/")) {
                    prefix = prefix.substring(1);
                }
                startFragment(browserFragment, item.region, item.bucket, prefix);
                break;
            case 2:
                // Type 2 rows have to be PathResource instances for this cast.
                COSUri cosUri = COSUri.getInstanceFromPathEntity((PathResource) item);
                openObject(cosUri);
                break;
            default:
                break;
        }
    }

    private void openObject(COSUri cosUri) {
        String extension = PathUtils.getExtension(cosUri.key);
        // The document test runs first, so an extension that also counts as video, audio or image
        // takes the document route.
        if (FileIconUtils.isDocumentExtension(extension)) {
            Region region = RegionsManager.getInstance().getRegionByName(cosUri.region);
            // An unknown region, or one with disableDocPreview set, skips the async state check
            // and opens the detail screen.
            if (region == null || region.disableDocPreview) {
                openObjectDetail(cosUri);
                return;
            }
            ComponentHolder.getInstance().getCloudApi().getDocumentPreviewState(cosUri.region, cosUri.bucket).observe(this, result -> onDocumentPreviewReady(cosUri, result));
        } else if (FileIconUtils.isVideoName(extension) || FileIconUtils.isAudioName(extension)) {
            // Video and audio need a presigned URL first; the player starts only when
            // onPresignedUrlReady receives a Wrapper.
            ComponentHolder.getInstance().getCloudApi().presignedDownloadUrl(cosUri.region, cosUri.bucket, cosUri.key, null, 0L).observe(this, result -> onPresignedUrlReady(cosUri, result));
        } else if (FileIconUtils.isImageName(extension)) {
            previewObjectsAround(cosUri);
        } else {
            openObjectDetail(cosUri);
        }
    }

    private void onDocumentPreviewReady(COSUri cosUri, ValueFactory result) {
        // A Wrapper holds a TransferTask: OPENED starts the HTML preview, and any other state
        // opens the request screen with "docPreview". Any other result, including null, falls back
        // to the detail screen.
        if (result instanceof Wrapper) {
            Object value = ((Wrapper) result).getValue();
            if (((TransferTask) value).getState() == TransferTask.TransferState.OPENED) {
                PreviewObjectActivity.startHtmlPreview(getActivity(), cosUri);
            } else {
                RequestLauncher.launch(this, cosUri.region, cosUri.bucket, "docPreview");
            }
        } else {
            openObjectDetail(cosUri);
        }
    }

    private void onPresignedUrlReady(COSUri cosUri, ValueFactory result) {
        // A null emission is ignored, and a result that is not a Wrapper is dropped too, so no
        // player starts.
        if (result == null) {
            return;
        }

        if (result instanceof Wrapper) {
            Object value = ((Wrapper) result).getValue();
            // The wrapped value is the URL string, which is parsed into the player's data Uri.
            playVideo(cosUri, Uri.parse((String) value));
        }
    }

    private void playVideo(COSUri cosUri, Uri uri) {
        Intent startIntent = new Intent(getContext(), BrowserPlayerActivity.class);
        startIntent.setData(uri);
        // The player also gets the COSUri under "cosUri".
        startIntent.putExtra("cosUri", cosUri);
        startActivity(startIntent);
    }

    private void previewObjectsAround(COSUri cosUri) {
        List<? extends RegionItem> items = getAdapter().getItems();
        // The capacity is the full row count, an upper bound on the image rows kept.
        ArrayList<COSUri> uris = new ArrayList<>(items.size());
        for (RegionItem item : items) {
            CosResource region = item.region;
            if (!(region instanceof PathResource)) {
                continue;
            }
            COSUri uri = COSUri.getInstanceFromPathEntity((PathResource) region);
            String extension = PathUtils.getExtension(uri.key);
            if (!FileIconUtils.isImageName(extension)) {
                continue;
            }
            // The matching row is replaced by the passed instance so that indexOf finds it even if
            // COSUri compares by identity. Example: rows a.jpg, notes.txt, b.png (tapped) and
            // c.gif give [a, b, c] and offset 1.
            if (uri.region.equals(cosUri.region) && uri.bucket.equals(cosUri.bucket) && uri.key.equals(cosUri.key)) {
                uris.add(cosUri);
            } else {
                uris.add(uri);
            }
        }
        // If no row matches, indexOf returns -1, and that value is passed on.
        int offset = uris.indexOf(cosUri);
        PreviewObjectActivity.startPreviewList(getActivity(), uris, offset);
    }

    private void openObjectDetail(COSUri cosUri) {
        Intent startIntent = new Intent(getActivity(), ObjectDetailActivity.class);
        startIntent.putExtra("cosUri", cosUri);
        // This class's onActivityResult has no branch for request code 10020; only the super call
        // receives it.
        startActivityForResult(startIntent, 10020);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        toolbar = (BrowserToolbar) view.findViewById(R.id.toolbar);
        // The page view is reported every time the views are bound.
        TrackHelper.reportBucketPageView();
    }

    @Override
    protected boolean shouldShowEmptyView() {
        return true;
    }

    @Override
    protected void onDataLoaded(ListResult<RegionItem> listResult, boolean isEmpty) {
        // Style 6, whose button starts bucket creation, shows only for an empty list with SUCCESS
        // status, not while loading or after an error.
        setBackgroundTipStyle(6, isEmpty && listResult.status == ListResult.ListStatus.SUCCESS);
    }

    @Override
    protected void showToast(String text) {
        // Either literal message, one of them "Access denied.", is matched by substring. A match
        // switches the tip to style 7 and clears the view model cache instead of showing a toast.
        if (text.contains("签名或者权限不正确，拒绝访问") || text.contains("Access denied.")) {
            setBackgroundTipStyle(7, true);
            mViewModel.clearCache();
        } else {
            super.showToast(text);
        }
    }

    @Override
    protected void loadMore() {
        // No further page is requested; the footer is only removed.
        getAdapter().removeFooter();
    }

    @Override
    protected void refresh() {
        mViewModel.refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 10011 and 10012 are handled only with RESULT_OK and non-null data; any other
        // code or result gets only the super call.
        if (requestCode == 10011 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                CosResource bucket = parseBucketFromIntent(data);
                if (bucket != null) {
                    // The new bucket opens through openItem, which switches on its path type.
                    openItem(bucket);
                }
            }
        } else if (requestCode == 10012 && resultCode == Activity.RESULT_OK && data != null) {
            PathResource path = parsePathFromIntent(data);
            if (path != null) {
                // The observer drives the loading dialog: LOADING shows it, SUCCESS hides it, and
                // ERROR hides it and shows the message. A null emission is ignored.
                mViewModel.copyObject(path.region, path.bucket, path.path).observe(this, new Observer<Resource<Boolean>>() {
                    @Override
                    public void onChanged(Resource<Boolean> booleanResource) {
                        if (booleanResource == null) {
                            return;
                        }
                        if (booleanResource.status == Resource.ResourceStatus.LOADING) {
                            showLoadingDialog(true);
                        } else if (booleanResource.status == Resource.ResourceStatus.SUCCESS) {
                            showLoadingDialog(false);
                        } else if (booleanResource.status == Resource.ResourceStatus.ERROR) {
                            showLoadingDialog(false);
                            MessageUtils.showMessage(getContext(), booleanResource.message, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        }
    }

    private void downloadObject(final COSUri cosUri, boolean force) {
        // The view model call runs only after the storage permission is granted; a denial does
        // nothing.
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
            @Override
            public void onGranted(String[] permissions, int[] grantResults) {
                ((ResourceListViewModel) getViewModel()).setFavorite(cosUri, force);
            }

            @Override
            public void onDenied(String[] permissions) {

            }
        });
    }

    private void confirmDeleteBucket(RegionItem item) {
        // The cast holds because only the file and directory sheets call this, and both appear
        // only for PathResource rows.
        final PathResource pathEntity = (PathResource) item.region;
        // The strings come from the application's default resources rather than from this
        // fragment's resources.
        Resources resources = CosApplication.getInstance().getDefaultResources();
        String title = resources.getString(R.string.delete_bucket_title);
        String message = resources.getString(R.string.delete_bucket_message);
        showConfirmDialog(title, message, new ConfirmDialog.ConfirmListener() {

            @Override
            public void onPositive(Object tag) {
                // Uses the same loading-dialog handling as the access-resource branch of
                // onActivityResult.
                mViewModel.deleteBucket(pathEntity).observe(ResourceListFragment.this, new Observer<Resource<Boolean>>() {
                    @Override
                    public void onChanged(Resource<Boolean> booleanResource) {
                        if (booleanResource == null) {
                            return;
                        }
                        if (booleanResource.status == Resource.ResourceStatus.LOADING) {
                            showLoadingDialog(true);
                        } else if (booleanResource.status == Resource.ResourceStatus.SUCCESS) {
                            showLoadingDialog(false);
                        } else if (booleanResource.status == Resource.ResourceStatus.ERROR) {
                            showLoadingDialog(false);
                            MessageUtils.showMessage(getContext(), booleanResource.message, Toast.LENGTH_SHORT);
                        }
                    }
                });
                // The row is unchecked as soon as the request starts, without waiting for its
                // result.
                setItemChecked(item, false);
            }

            @Override
            public void onNegative() {
                setItemChecked(item, false);
            }
        });
    }

    private void setupBucketOptionsSheet() {
        bucketOptionsSheet = new BottomSheetMenuFragment<>();
        bucketOptionsSheet.setMenuRes(R.menu.bucket_options);
        // Marks the bucket_settings entry with a "Pro" badge.
        bucketOptionsSheet.setBadge(R.id.bucket_settings, "Pro");
        bucketOptionsSheet.setListener(new BottomSheetMenuFragment.MenuListener<RegionItem>() {

            @Override
            public void onItemSelected(View itemView, int itemId, RegionItem item) {
                // The entries open logs, ACL detail, request settings, domain, mini program or
                // network diagnosis for the row's bucket; add_to_list calls deleteDirectory and
                // remove_from_list calls createDirectory.
                if (itemId == R.id.bucket_logs) {
                    openBucketLogs(item.region);
                } else if (itemId == R.id.bucket_detail) {
                    openBucketDetail(item.region);
                } else if (itemId == R.id.bucket_settings) {
                    openBucketSettings(item.region);
                } else if (itemId == R.id.bucket_domain) {
                    openBucketDomain(item.region);
                } else if (itemId == R.id.add_to_list) {
                    deleteDirectory(item.region);
                    setItemChecked(item, false);
                } else if (itemId == R.id.remove_from_list) {
                    createDirectory(item.region);
                    setItemChecked(item, false);
                } else if (itemId == R.id.mini_program) {
                    openMiniProgram(item.region);
                } else if (itemId == R.id.network_diagnose) {
                    openNetworkDiagnose(item.region);
                }
                // Runs after every id, including unknown ones, so the row is unchecked once any
                // entry is chosen.
                setItemChecked(item, false);
            }

            @Override
            public void onCancel(RegionItem item) {
                setItemChecked(item, false);
            }
        });
    }

    private void downloadFromArguments(boolean favor) {
        // The bundle is null when showDownloadOptions was given no path, and in that case nothing
        // downloads.
        Bundle bundle = downloadOptionsSheet.getArguments();
        if (bundle != null) {
            COSUri cosUri = bundle.getParcelable("cosUri");
            downloadObject(cosUri, favor);
        }
    }

    @Override
    protected SearchableListViewModel<RegionItem, List<CosResource>> createListViewModel() {
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it survives
        // configuration changes; mViewModel is assigned only here.
        mViewModel = ViewModelProviders.of(this).get(BucketViewModel.class);
        // A detached fragment has no activity, which gives false.
        bucketMode = getActivity() instanceof BrowserFolderActivity;
        // Folders are hidden whenever bucketMode is on.
        mViewModel.hideFolders = this.bucketMode;
        return mViewModel;
    }
}
