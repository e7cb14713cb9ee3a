/*
 * Shows the user's transfer tasks in two tabs, uploads and downloads, each a pull-to-refresh list
 * fed by LiveData from TransferViewModel. onCreateView binds all views through initViews, and
 * onActivityCreated then obtains the view model before initUploadList and initDownloadList attach
 * adapters and observers, so the list setup must come after both. The field currentTab (0 upload,
 * 1 download) is shared state: the tab listener sets it, and the edit, cancel and select-all
 * handlers use it to pick which adapter to drive. Each adapter has a multi-select edit mode that
 * swaps the toolbar controls and, on confirm, opens a delete dialog. The upload list can also
 * carry a backup-progress card as its header, driven by the view model's backup snapshot.
 */
package com.qcloud.cos.transfer.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.qcloud.cos.backup.BackupAlbumManager;
import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.coslib.backup.other.TaskState;
import com.qcloud.cos.base.coslib.db.backup.entity.BackupSnapshot;
import com.qcloud.cos.base.coslib.db.entity.DownloadItem;
import com.qcloud.cos.base.coslib.db.entity.TransferItem;
import com.qcloud.cos.base.coslib.db.entity.UploadItem;
import com.qcloud.cos.base.coslib.modules.preview.PlayerActivity;
import com.qcloud.cos.base.coslib.modules.preview.PreviewImageActivity;
import com.qcloud.cos.base.coslib.modules.preview.PreviewOtherActivity;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.ConfirmDialogFragment;
import com.qcloud.cos.base.ui.RepositoryProvider;
import com.qcloud.cos.base.ui.SimplePageIndicator;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.component.FragmentContainerActivity;
import com.qcloud.cos.base.ui.dialog.MessageDialog;
import com.qcloud.cos.base.ui.model.RedDotInfoFactory;
import com.qcloud.cos.base.ui.model.RedDotManager;
import com.qcloud.cos.base.ui.ui.list.MultiSelectList;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.base.ui.util.DateUtils;
import com.qcloud.cos.base.ui.util.SizeUtils;
import com.qcloud.cos.base.ui.util.PathUtils;
import com.qcloud.cos.base.ui.util.ScreenUtils;
import com.qcloud.cos.base.ui.util.ViewUtils;
import com.qcloud.cos.transfer.R;
import com.qcloud.cos.transfer.backup.ui.TransferListFragment;
import com.tencent.qcloud.core.logger.QCloudLogger;
import com.tencent.qcloud.router.core.QRouter;

import app.bucket.ComponentHolder;
import app.backup.session.BackupManager;
import f.d.a.a.l.util.FileIconUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TransferFragment extends Fragment {
    private static final String TAG = "TransferFragment";

    private SimpleToolbar toolbar;

    /**
     * Tab indicator views; initViews registers them with the red-dot manager so badge counts
     * appear on them.
     */
    TransferItemView uploadTab;
    TransferItemView downloadTab;

    /**
     * Upload page widgets are bound in initViews, while the adapter itself is created later in
     * initUploadList once the view model exists.
     */
    TransferListAdapter uploadAdapter;
    SwipeRefreshLayout uploadRefreshLayout;
    RecyclerView uploadRecyclerView;
    TextView uploadEmptyText;
    View uploadEmptyContainer;
    SimplePageIndicator uploadIndicator;

    TransferListAdapter downloadAdapter;
    SwipeRefreshLayout downloadRefreshLayout;
    /**
     * Lives inside the download page and shows a string formatted with the current account's user
     * name; setUserVisible refreshes it.
     */
    TextView summaryText;
    RecyclerView downloadRecyclerView;
    TextView downloadEmptyText;
    SimplePageIndicator downloadIndicator;
    View downloadEmptyContainer;

    /**
     * Toolbar controls shared by both tabs; the multi-select listeners of whichever adapter is in
     * edit mode show and hide them.
     */
    TextView selectAllText;
    TextView actionText;
    ImageView editButton;

    /**
     * Inflated once in initUploadList and reused as the upload adapter's header; bindBackupCard
     * rebinds its children on every snapshot change.
     */
    private View createBackupView;// 创建备份的视图

    private MessageDialog loadingDialog;
    private ConfirmDialogFragment confirmDialog;
    /**
     * Forwarded to the view model together with currentTab whenever either changes.
     */
    private boolean visible = false;// 当前可见性
    /**
     * 0 means the upload tab and 1 the download tab, matching the values the tab-change listener
     * assigns.
     */
    private int currentTab = 0;// 默认显示第0个tab
    /**
     * Only stored and returned by this class; nothing here reads it.
     */
    private boolean active = false;

    /**
     * Null until onActivityCreated, which is why setUserVisible and the tab listener check it
     * before notifying.
     */
    TransferViewModel viewModel;

    private SimpleToolbar.OnBackClickListener backListener;// 返回按钮点击事件

    public boolean isActive() {
        return active;
    }

    /**
     * The visibility flag is recorded and forwarded only once the view model exists; a call made
     * earlier leaves the field unchanged. Becoming visible also rewrites the summary text, which
     * needs initViews to have already run.
     */
    public void setUserVisible(boolean visible) {
        if (viewModel != null) {
            this.visible = visible;
            viewModel.notifyVisibleChange(this.visible, this.currentTab);
        }
        if (visible) {
            summaryText.setText(getResources().getString(R.string.s,
                    ComponentHolder.getInstance().getAccountManager().getUserName()));
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setBackListener(SimpleToolbar.OnBackClickListener backListener) {
        this.backListener = backListener;
    }

    /**
     * Disabling both tab indicators during edit mode stops a tab switch mid-selection, which would
     * change currentTab while the other adapter is still being edited.
     */
    private void setButtonsEnabled(boolean enabled) {
        uploadTab.setEnabled(enabled);
        downloadTab.setEnabled(enabled);
    }

    /**
     * Opens TransferListFragment inside FragmentContainerActivity with no arguments and a request
     * code of -1.
     */
    private void openSettings() {
        FragmentContainerActivity.startFromFragment(this, TransferListFragment.class, null, -1);
    }

    /**
     * 合并任务状态，主要是selected和checked状态
     *
     * @param items    新数据
     * @param oldItems 老数据
     */
    private List<? extends TransferItem> mergeTaskState(List<? extends TransferItem> items,
                                                        List<? extends TransferItem> oldItems) {
        // With nothing on either side there is nothing to carry over, so the new list is returned
        // as is, possibly null.
        if (items == null || items.isEmpty() || oldItems == null || oldItems.isEmpty()) {
            return items;
        }
        // Old items are indexed by group key; if two old items share a key, the later one in the
        // list wins.
        Map<String, TransferItem> entityMap = new HashMap<>();
        for (TransferItem oldItem : oldItems) {
            entityMap.put(oldItem.getGroupKey(), oldItem);
        }

        // Flags are copied onto the new objects in place, so callers may ignore the return value.
        // Example: old item with key K selected and checked, new item with key K arriving after a
        // refresh, so the new one ends up selected and checked too; new keys absent from the old
        // list keep their own flags.
        for (TransferItem item : items) {
            TransferItem oldItem = entityMap.get(item.getGroupKey());
            if (oldItem != null) {
                item.selected = oldItem.selected;
                item.checked = oldItem.checked;
            }
        }
        return items;
    }

    /**
     * Takes the selection confirmed in edit mode and asks before removing it; an empty or null
     * selection does nothing.
     */
    private void confirmDeleteTasks(final List<TransferItem> tasks) {
        if (tasks == null || tasks.isEmpty()) {
            return;
        }

        // 弹窗提示：是否全部为状态 2、4、5 的任务
        boolean sameState = true;
        // Null entries are skipped, so a list of only nulls still counts as sameState and picks
        // the first title string.
        for (TransferItem item : tasks) {
            if (item == null) {
                continue;
            }
            int state = item.state;
            if (state != 2 && state != 4 && state != 5) {
                sameState = false;
                break;
            }
        }

        // The count is tasks.size(), which includes any null entries skipped above.
        confirmDialog.setMessage(getResources().getString(R.string.o,
                tasks.size()));
        confirmDialog.setTitle(sameState ? getResources().getString(R.string.n) :
                getResources().getString(R.string.p));
        // The single confirmDialog instance is reused by every delete and clear prompt, so its
        // message and title are overwritten before each show.
        confirmDialog.showWithListener(getFragmentManager(),
                "confirm_delete", new ConfirmDialogFragment.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Tasks are removed only on confirm; cancelling leaves them and the
                        // adapter untouched.
                        viewModel.removeTasks(tasks);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    // 下载列表初始化
    private void initDownloadList() {
        // Pull-to-refresh here only stops the spinner; fresh data arrives solely through the
        // download LiveData observer.
        downloadAdapter = new TransferListAdapter();
        downloadRecyclerView.setAdapter(downloadAdapter);
        downloadRefreshLayout.setOnRefreshListener(this::stopDownloadRefresh);

        downloadAdapter.setTapListener(new TransferListAdapter.ItemTapListener() {
            @Override
            public void onTap(TransferItem taskEntity) {
                // The cast holds because this adapter only ever receives the download list's
                // DownloadItem values.
                DownloadItem item = (DownloadItem) taskEntity;
                QCloudLogger.i(TAG, "click download task entity with state " + taskEntity.getActionText());
                // 状态 4 的任务可直接打开本地文件
                if (item.state == 4) {
                    openTask(item, item.localPath);
                }
            }
        });

        // Bulk actions from the list go straight to the view model, which updates the tasks and,
        // through LiveData, this list.
        downloadAdapter.setActionListener(new TransferListAdapter.TaskActionListener() {
            @Override
            public void onPauseAll() {
                viewModel.pauseAllDownloads();
            }

            @Override
            public void onRetryFailed() {
                viewModel.recoverFailedDownloads();
            }

            @Override
            public void onResumeAll() {
                viewModel.resumeAllDownloads();
            }

            // Clearing completed downloads is not immediate; it waits for the user to confirm in
            // the shared dialog.
            @Override
            public void onClearCompleted() {
                confirmDialog.setMessage(getResources().getString(R.string.n));
                confirmDialog.setTitle(getResources().getString(R.string.q));
                confirmDialog.showWithListener(getFragmentManager(),
                        "confirm_delete", new ConfirmDialogFragment.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                viewModel.clearDownloadCompleted();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        });

        // Bound to the fragment's lifecycle, so updates stop when it is destroyed. LOADING shows
        // the spinner, SUCCESS fills the list, and ERROR only hides the spinner while keeping the
        // old items.
        viewModel.getDownloadList().observe(this, new Observer<Resource<List<DownloadItem>>>() {
            @Override
            public void onChanged(@Nullable Resource<List<DownloadItem>> listResource) {
                if (listResource == null) {
                    return;
                }

                if (listResource.status == Resource.ResourceStatus.LOADING) {
                    downloadRefreshLayout.setRefreshing(true);
                }

                if (listResource.status == Resource.ResourceStatus.SUCCESS) {
                    downloadRefreshLayout.setRefreshing(false);
                    // 显示空列表提示
                    setViewVisible(downloadEmptyText,
                            listResource.data == null || listResource.data.isEmpty());
                    // Runs before setItems so that checked and selected flags from the previous
                    // list survive a refresh while the user is editing.
                    mergeTaskState(listResource.data, downloadAdapter.getItems());
                    downloadAdapter.setItems(listResource.data);
                    // Edit button visibility depends on the new data size, so it is recomputed
                    // after the adapter has its items, through the app's main-thread executor.
                    CosApplication.getInstance().getExecutors()
                            .mainThread().execute(this::refreshEditButton);
                }

                if (listResource.status == Resource.ResourceStatus.ERROR) {
                    downloadRefreshLayout.setRefreshing(false);
                }

            }

            private void refreshEditButton() {
                updateEditButton();
            }
        });


        downloadAdapter.setItemClickListener(new TransferListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(TransferItem item) {
                // The item is passed on to the view model's remove events LiveData for whatever
                // observes it.
                viewModel.getRemoveEvents().setValue(item);
            }
        });

        downloadAdapter.setDeleteListener(new TransferListAdapter.DeleteListener() {
            @Override
            public void onDelete(TransferItem item) {
                // The item is passed on to the view model's action events LiveData.
                viewModel.getActionEvents().setValue(item);
            }
        });

        // onSelectionChanged runs on every selection change during edit mode, so the edit-mode UI
        // is reapplied each time; the calls are repeatable.
        downloadAdapter.setListener(new MultiSelectList.MultiSelectListener<TransferItem>() {
            @Override
            public void onSelectionChanged(List<? extends TransferItem> allItems,
                                           List<TransferItem> selectedItems) {
                setButtonsEnabled(false);
                ViewUtils.setVisible(downloadEmptyContainer, true);
                // The indicator is selected only while at least one item is picked, and
                // onDownloadSelectClick confirms the edit only in that state.
                downloadIndicator.setSelected(!selectedItems.isEmpty());

                // 更新UI
                toolbar.setBackVisible(false);
                ViewUtils.setVisible(selectAllText, true);
                ViewUtils.setVisible(actionText, true);
                ViewUtils.setVisible(editButton, false);

                // The label doubles as state: onSelectAllClick compares it against R.string.B to
                // choose between selectAll and deselectAll.
                selectAllText.setText(downloadAdapter.isAllSelected()
                        ? getResources().getString(R.string.C)
                        : getResources().getString(R.string.B));
            }

            @Override
            public void onEditConfirmed(List<? extends TransferItem> allItems,
                                        List<TransferItem> selectedItems) {
                // The UI is restored first, then the delete prompt opens; nothing is removed
                // unless that dialog is confirmed.
                setButtonsEnabled(true);
                // 恢复 UI
                ViewUtils.setVisible(downloadEmptyContainer, false);
                ViewUtils.setVisible(editButton, true);
                toolbar.setBackVisible(true);
                ViewUtils.setVisible(selectAllText, false);
                ViewUtils.setVisible(actionText, false);

                confirmDeleteTasks(selectedItems);
            }

            @Override
            public void onEditCancelled(List<? extends TransferItem> allItems) {
                // Cancelling restores the same UI as confirming but opens no dialog.
                setButtonsEnabled(true);
                // 恢复UI
                ViewUtils.setVisible(downloadEmptyContainer, false);
                ViewUtils.setVisible(editButton, true);
                toolbar.setBackVisible(true);
                ViewUtils.setVisible(selectAllText, false);
                ViewUtils.setVisible(actionText, false);
            }
        });

        downloadIndicator.setOnClickListener(this::onDownloadSelectClick);

    }

    private void stopDownloadRefresh() {
        downloadRefreshLayout.setRefreshing(false);
    }

    /**
     * A click with no selection is ignored, keeping the adapter in edit mode.
     */
    private void onDownloadSelectClick(View view) {
        if (downloadIndicator.isSelected()) {
            downloadAdapter.confirmEdit();
        }
    }

    /**
     * The button shows only if the current tab's adapter exists, has data and is not editing.
     * Example: currentTab 1 with three downloads and no edit gives visible, whatever the upload
     * list holds; an empty download list hides it.
     */
    private void updateEditButton() {
        boolean uploadList = currentTab == 0 && uploadAdapter != null
                && uploadAdapter.getDataSize() > 0 && !uploadAdapter.isEditMode();

        boolean downloadList = currentTab == 1 && downloadAdapter != null
                && downloadAdapter.getDataSize() > 0 && !downloadAdapter.isEditMode();

        // Guarded because observers and onResume may call this in different orders relative to
        // view setup.
        if (editButton != null) {
            ViewUtils.setVisible(editButton, uploadList || downloadList);
        }
    }

    private void initUploadList() {
        // Mirrors initDownloadList, plus the backup card header and its snapshot observer.
        uploadAdapter = new TransferListAdapter();
        uploadRecyclerView.setAdapter(uploadAdapter);
        uploadRefreshLayout.setOnRefreshListener(this::stopUploadRefresh);

        uploadAdapter.setActionListener(new TransferListAdapter.TaskActionListener() {
            @Override
            public void onPauseAll() {
                viewModel.pauseAllUploads();

            }

            @Override
            public void onRetryFailed() {
                viewModel.recoverFailedUploads();
            }

            public void onResumeAll() {
                viewModel.resumeAllUploads();
            }

            public void onClearCompleted() {
                confirmDialog.setMessage(getResources().getString(R.string.n));
                confirmDialog.setTitle(getResources().getString(R.string.q));

                confirmDialog.showWithListener(getFragmentManager(),
                        "confirm_delete", new ConfirmDialogFragment.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                viewModel.clearUploadCompleted();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }

        });

        // 上传列表视图的 livedata返回结果
        viewModel.getUploadList().observe(this, new Observer<Resource<List<UploadItem>>>() {
            @Override
            public void onChanged(@Nullable Resource<List<UploadItem>> listResource) {
                if (listResource == null) {
                    return;
                }

                if (listResource.status == Resource.ResourceStatus.LOADING) {
                    uploadRefreshLayout.setRefreshing(true);
                }

                if (listResource.status == Resource.ResourceStatus.SUCCESS) {
                    uploadRefreshLayout.setRefreshing(false);
                    // 显示空列表提示
                    setViewVisible(uploadEmptyText,
                            !uploadAdapter.hasHeader() && (listResource.data == null || listResource.data.isEmpty()));
                    mergeTaskState(listResource.data, uploadAdapter.getItems());
                    uploadAdapter.setItems(listResource.data);
                    CosApplication.getInstance().getExecutors()
                            .mainThread().execute(this::refreshEditButton);
                }

                if (listResource.status == Resource.ResourceStatus.ERROR) {
                    uploadRefreshLayout.setRefreshing(false);
                }
            }

            private void refreshEditButton() {
                updateEditButton();
            }
        });


        uploadAdapter.setItemClickListener(new TransferListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(TransferItem item) {
                // Posted instead of set, so observers get the item on a later main-thread pass
                // rather than during this call.
                viewModel.getRemoveEvents().postValue(item);
            }
        });

        uploadAdapter.setDeleteListener(new TransferListAdapter.DeleteListener() {
            @Override
            public void onDelete(TransferItem item) {
                viewModel.getActionEvents().setValue(item);
            }
        });

        uploadAdapter.setTapListener(new TransferListAdapter.ItemTapListener() {
            @Override
            public void onTap(TransferItem item) {
                // Unlike the download list, every upload item is opened on tap, whatever its
                // state, using its local path.
                UploadItem taskEntity = (UploadItem) item;
                openTask(item, taskEntity.getLocalPath());
            }
        });


        uploadAdapter.setListener(new MultiSelectList.MultiSelectListener<TransferItem>() {
            @Override
            public void onSelectionChanged(List<? extends TransferItem> allItems,
                                           List<TransferItem> selectedItems) {
                // Same edit-mode handling as the download list, but driving the upload page's
                // indicator and container.
                setButtonsEnabled(false);
                ViewUtils.setVisible(uploadEmptyContainer, true);
                uploadIndicator.setSelected(!selectedItems.isEmpty());

                // 更新UI
                toolbar.setBackVisible(false);
                ViewUtils.setVisible(selectAllText, true);
                ViewUtils.setVisible(actionText, true);
                ViewUtils.setVisible(editButton, false);

                selectAllText.setText(uploadAdapter.isAllSelected()
                        ? getResources().getString(R.string.C)
                        : getResources().getString(R.string.B));
            }

            @Override
            public void onEditConfirmed(List<? extends TransferItem> allItems,
                                        List<TransferItem> selectedItems) {
                setButtonsEnabled(true);
                // 恢复UI
                ViewUtils.setVisible(uploadEmptyContainer, false);
                ViewUtils.setVisible(editButton, true);
                toolbar.setBackVisible(true);
                ViewUtils.setVisible(selectAllText, false);
                ViewUtils.setVisible(actionText, false);

                confirmDeleteTasks(selectedItems);
            }

            @Override
            public void onEditCancelled(List<? extends TransferItem> allItems) {
                setButtonsEnabled(true);
                // 恢复UI
                ViewUtils.setVisible(uploadEmptyContainer, false);
                ViewUtils.setVisible(editButton, true);
                toolbar.setBackVisible(true);
                ViewUtils.setVisible(selectAllText, false);
                ViewUtils.setVisible(actionText, false);
            }
        });
        createBackupView = inflateBackupView();
        // The card is removed when there is no snapshot, backup is closed, or no file types are
        // configured for backup; in that case the backup badge is reset to 0 and the empty text
        // follows the adapter's own emptiness.
        viewModel.getSummary().observe(this, new Observer<BackupSnapshot>() {
            @Override
            public void onChanged(@Nullable BackupSnapshot backupSnapshot) {
                QCloudLogger.i(BackupAlbumManager.TAG,"transferFragment BackupSnapshotEntity changed");
                QCloudLogger.i(BackupAlbumManager.TAG,backupSnapshot !=null? backupSnapshot.toString():"null");
                if (backupSnapshot == null
                        || backupSnapshot.getBackupState() == TaskState.CLOSE
                        || ComponentHolder.getInstance().getBackupSettings().getConfig().fileTypes().isEmpty()
                ) {

                    if (uploadAdapter.hasHeader()) {
                        uploadAdapter.removeHeader();
                    }

                    // 更新备份角标
                    RedDotManager redDot=RepositoryProvider.getRepository()
                            .getRedDotManager();
                    redDot.dispatch(RedDotInfoFactory.createNumberInfo("main.transfer.backup",0));
                    setViewVisible(uploadEmptyText, uploadAdapter.isEmpty());
                } else {

                    // The card is rebound on every change, but the header is attached only the
                    // first time, so one view instance is updated in place.
                    bindBackupCard(createBackupView, backupSnapshot);
                    if (!uploadAdapter.hasHeader()) {
                        uploadAdapter.setHeader(createBackupView);
                    }
                    setViewVisible(uploadEmptyText, false);
                }
            }
        });
        uploadIndicator.setOnClickListener(this::onUploadSelectClick);

    }

    private View inflateBackupView() {
        // Inflated with a null parent, so the layout root's layout parameters are not applied
        // here; the adapter attaches it as a header.
        return LayoutInflater.from(getContext()).inflate(R.layout.c, null);
    }

    /**
     * Fills the backup card from a snapshot and sets the backup badge; called for each snapshot
     * change, so its listeners are replaced each time.
     */
    public void bindBackupCard(View createBackupView, BackupSnapshot backup) {

        // card内的视图
        TextView titleText = createBackupView.findViewById(R.id.D);
        ImageView cardIconImage = createBackupView.findViewById(R.id.f);
        TextView numberText = createBackupView.findViewById(R.id.w);
        ProgressBar progressBar = createBackupView.findViewById(R.id.m);
        TextView progressSummary = createBackupView.findViewById(R.id.t);
        TextView progressPercentText = createBackupView.findViewById(R.id.H);
        ImageView imgButton = createBackupView.findViewById(R.id.b);
        ImageView itemIcon = createBackupView.findViewById(R.id.l);
        View action = createBackupView.findViewById(R.id.j);
        View settings = createBackupView.findViewById(R.id.K);

        CosApplication app = CosApplication.getInstance();
        Resources resources = app.getDefaultResources();


        // 设置文本
        titleText.setText(resources.getString(R.string.c,
                TaskState.getLabel(backup.getBackupState())));
        cardIconImage.setImageDrawable(resources.getDrawable(R.drawable.c));


        // The badge counts remaining items only while IN_PROGRESS, clamped at zero: total 10,
        // complete 6, failed 1 gives 3; any other state gives 0.
        long total = backup.getBackupTotal();
        long complete = backup.getBackupComplete();
        long failed = backup.getBackupFailed();
        RedDotManager redDotManager =RepositoryProvider.getRepository().getRedDotManager();
        redDotManager.dispatch(RedDotInfoFactory.createNumberInfo("main.transfer.backup",
                (int) (backup.backupState == TaskState.IN_PROGRESS
                        ? Math.max(total - complete - failed, 0L) : 0)));

        TaskState backupState = backup.getBackupState();
        String numberTxt;

        // PREPARE, COMPLETE and FAILED show a fixed string; other states show "done/total" where
        // done includes failures, e.g. 6 complete and 1 failed of 10 gives "7/10". Locale.ENGLISH
        // keeps the digits ASCII.
        if (backupState == TaskState.PREPARE
                || backupState == TaskState.COMPLETE
                || backupState == TaskState.FAILED) {
            numberTxt = resources.getString(R.string.d);
        } else {
            numberTxt = resources.getString(R.string.e,
                    String.format(Locale.ENGLISH, "%d/%d", complete + failed, total));
        }
        numberText.setText(numberTxt);


        // progress 仅在参与上传是显示
        progressBar.setMax(100);
        int percentage = (int) (backupState == TaskState.PREPARE
                ? backup.getPreparePercent() : backup.getBackupPercent());
        // The bar and percent text hide in COMPLETE, FAILED and PREPARE, so the PREPARE percentage
        // appears only in the description text below.
        boolean isProgressVisible = backupState != TaskState.COMPLETE
                && backupState != TaskState.FAILED
                && backupState != TaskState.PREPARE;
        progressBar.setProgress(percentage);
        ViewUtils.setVisible(progressBar, isProgressVisible);

        // 设置速率
        String descText;
        // IN_PROGRESS shows the speed as a formatted size per second, PREPARE its label plus the
        // prepare percent, COMPLETE the complete count, FAILED complete and failed counts, and any
        // other state just its label.
        if (backupState == TaskState.IN_PROGRESS) {
            descText = SizeUtils.formatFileSize(backup.getSpeed()) + "/s";
        } else if (backupState == TaskState.PREPARE) {
            descText = TaskState.getLabel(backupState) + resources.getString(R.string.k, backup.getPreparePercent() + "%");
        } else if (backupState == TaskState.COMPLETE) {
            descText = resources.getString(R.string.g, complete);
        } else if (backupState == TaskState.FAILED) {
            descText = resources.getString(R.string.h, complete, failed);
        } else {
            descText = TaskState.getLabel(backupState);
        }
        progressSummary.setText(descText);

        progressPercentText.setText(String.valueOf(percentage) + "%");
        ViewUtils.setVisible(progressPercentText, isProgressVisible);

        // With no positive drawable code the icon is left as it was, which on this reused view
        // means the previous state's icon.
        int icon = TaskState.getProgressCode(backupState);
        if (icon > 0) {
            itemIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, icon, null));
        }

        // The lambda captures backupState at bind time; since each snapshot rebinds, the listener
        // matches the latest state. IN_PROGRESS pauses the session, PAUSE or FAILED starts it, and
        // other states do nothing.
        ViewUtils.setVisible(action, TaskState.isStarted(backupState));
        ViewUtils.setVisible(imgButton, false);

        // 修改进度条宽度
        ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
        // The bar is sized to half the screen width, e.g. 540 pixels on a 1080-pixel-wide display.
        layoutParams.width = ScreenUtils.getDisplayMetrics(CosApplication.getInstance()).widthPixels / 2;
        progressBar.setLayoutParams(layoutParams);

        // 打开备份策略
        settings.setOnClickListener(this::onSettingsClick);

        action.setOnClickListener(v -> {
            if (backupState == TaskState.IN_PROGRESS) {
                BackupManager.getInstance().getSession().pause();
            } else if (backupState == TaskState.PAUSE || backupState == TaskState.FAILED) {
                BackupManager.getInstance().getSession().start();
            }
        });

    }

    private void onSettingsClick(View view) {
        openSettings();
    }

    private void stopUploadRefresh() {
        uploadRefreshLayout.setRefreshing(false);
    }

    private void onUploadSelectClick(View view) {
        if (uploadIndicator.isSelected()) {
            uploadAdapter.confirmEdit();
        }
    }

    // 返回按钮处理
    private void onBackClicked() {
        // Without a registered listener the back press in the toolbar does nothing.
        if (backListener != null) {
            backListener.onBack();
        }
    }

    /**
     * Starts edit mode on the adapter of the visible tab; the adapter's multi-select listener then
     * switches the toolbar controls.
     */
    private void onEditClick(View view) {
        if (currentTab == 0 && uploadAdapter != null) {
            uploadAdapter.startEdit();
        }

        if (currentTab == 1 && downloadAdapter != null) {
            downloadAdapter.startEdit();
        }
    }

    // 取消的时候，退出编辑模式
    private void onCancelClick(View view) {
        // A null adapter here would fail, so this relies on the lists being set up before the
        // action text is clickable.
        if (currentTab == 0) {
            uploadAdapter.cancelEdit();
        } else if (currentTab == 1) {
            downloadAdapter.cancelEdit();
        }
    }

    /**
     * Chooses by the label set in onSelectionChanged: while it reads R.string.B everything is
     * selected, otherwise everything is cleared.
     */
    private void onSelectAllClick(View view) {
        if (currentTab == 0) {
            if (selectAllText.getText().toString().equals(getString(R.string.B))) {
                uploadAdapter.selectAll();
            } else {
                uploadAdapter.deselectAll();
            }
        } else if (currentTab == 1) {
            if (selectAllText.getText().toString().equals(getString(R.string.B))) {
                downloadAdapter.selectAll();
            } else {
                downloadAdapter.deselectAll();
            }
        }
    }


    /**
     * GONE rather than INVISIBLE, so the hidden text takes no layout space.
     */
    private void setViewVisible(TextView view, boolean visible) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void initViews(View rootView) {
        toolbar = rootView.findViewById(R.id.q);
        TabHost tabHost = rootView.findViewById(R.id.v);
        // A TabHost found with findViewById must have setup called before tabs are added.
        tabHost.setup();

        uploadTab = new TransferItemView(getContext());
        uploadTab.setTitle(getString(R.string.E));

        downloadTab = new TransferItemView(getContext());
        downloadTab.setTitle(getString(R.string.r));

        // Each tab's tag is its localized title, which is also what the change listener compares
        // against.
        TabHost.TabSpec uploadTabSpec = tabHost.newTabSpec(getString(R.string.E))
                .setIndicator(uploadTab).setContent(R.id.J);
        TabHost.TabSpec downloadTabSpec = tabHost.newTabSpec(getString(R.string.r))
                .setIndicator(downloadTab).setContent(R.id.c);

        RedDotManager redDotManager = RepositoryProvider.getRepository()
                .getRedDotManager();
        redDotManager.register(uploadTab, "main.transfer.upload");
        redDotManager.register(downloadTab, "main.transfer.download");

        // Registered before addTab so that the first addTab, which makes tab 0 current, fires it
        // and sets the initial selected state and currentTab.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tab) {
                if (getString(R.string.E).equals(tab)) {
                    uploadTab.setSelectedState(true);
                    downloadTab.setSelectedState(false);
                    currentTab = 0;
                } else if (getString(R.string.r).equals(tab)) {
                    uploadTab.setSelectedState(false);
                    downloadTab.setSelectedState(true);
                    currentTab = 1;
                }
                updateEditButton();
                // 通知让当前可见性处理
                if (viewModel != null) {
                    viewModel.notifyVisibleChange(TransferFragment.this.visible, currentTab);
                }

            }
        });
        tabHost.addTab(uploadTabSpec);
        tabHost.addTab(downloadTabSpec);

        // Tab height is 50dp turned into pixels, e.g. 150 pixels at density 3.
        for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
            tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = (int) (50 * getResources().getDisplayMetrics().density);
        }

        //设置上传Tab页面的控件
        View uploadRoot = rootView.findViewById(R.id.J);
        uploadRefreshLayout = uploadRoot.findViewById(R.id.u);
        uploadRecyclerView = uploadRoot.findViewById(R.id.o);
        uploadRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        uploadEmptyText = uploadRoot.findViewById(R.id.d);
        uploadIndicator =
                uploadRoot.findViewById(R.id.s);
        uploadEmptyContainer =
                uploadRoot.findViewById(R.id.L);
        uploadEmptyText.setText(R.string.u);
        //设置下载Tab页面的控件
        View downloadRoot =
                rootView.findViewById(R.id.c);
        downloadRefreshLayout =
                downloadRoot.findViewById(R.id.u);
        downloadRecyclerView =
                downloadRoot.findViewById(R.id.o);
        downloadRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        downloadEmptyText =
                downloadRoot.findViewById(R.id.d);
        downloadIndicator =
                downloadRoot.findViewById(R.id.s);
        downloadEmptyContainer =
                downloadRoot.findViewById(R.id.L);
        downloadEmptyText.setText(R.string.t);

        selectAllText =
                rootView.findViewById(R.id.G);
        actionText =
                rootView.findViewById(R.id.F);
        editButton =
                rootView.findViewById(R.id.i);
        toolbar.setOnBackClickListener(this::onBackClicked);
        editButton.setOnClickListener(this::onEditClick);
        summaryText =
                downloadRoot.findViewById(R.id.E);
        // Written once here and again whenever setUserVisible reports the fragment visible.
        summaryText.setText(
                getResources().getString(R.string.s,
                        ComponentHolder.getInstance().getAccountManager().getUserName()));
        actionText.setOnClickListener(this::onCancelClick);
        selectAllText.setOnClickListener(this::onSelectAllClick);
        // The dialogs are created with the views and reused for every prompt.
        confirmDialog = new ConfirmDialogFragment();
        loadingDialog = new MessageDialog();
        loadingDialog.setCancelable(false);
    }

    /**
     * A missing local file routes to the preview page with the item's fields and a local target
     * built from the download path plus the display name. An existing file opens directly, chosen
     * by extension.
     */
    private void openTask(TransferItem item, String localPath) {
        File file = new File(localPath);
        if (!file.exists()) {
            QRouter.getInstance().build("/page/preview")
                    .withString("regionForBatchOperator-key", item.name)
                    .withString("bucketForBatchOperator-key", item.parentPath)
                    .withString("cos-path-key", item.path)
                    .withString("local-path-key", ComponentHolder.getInstance().getBackupSettings().getDownloadPath().concat(item.getDisplayName()))
                    .withString("etag-key", item.extra)
                    .navigation();
        } else {
            // The COSUri carries the remote identity plus the local path, size and formatted
            // last-update time for the preview screens.
            COSUri uri = new COSUri(item.name,
                    item.parentPath,
                    item.path, item.fileId, item.extra, localPath);
            uri.size = item.size;
            uri.lastModify = DateUtils.formatDateTime(item.lastUpdate);
            String extension = PathUtils.getExtension(item.path);
            // Images go to the image preview. Names that are neither video nor audio go to
            // the generic preview. Everything else, video or audio, goes to
            // the player with the local path as the intent data.
            if (FileIconUtils.isImageName(extension)) {
                PreviewImageActivity.start(getContext(), uri);
            } else if (!FileIconUtils.isVideoName(extension) && (!FileIconUtils.isAudioName(extension))) {
                uri.localPath = localPath;
                PreviewOtherActivity.start(getContext(), uri);
            } else {
                Intent intent = new Intent(getContext(), PlayerActivity.class);
                intent.setData(Uri.parse(localPath));
                intent.putExtra("cosUri", uri);
                startActivity(intent);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Only views are built here; lists and observers wait for onActivityCreated, when the view
        // model is available.
        View rootView = inflater.inflate(R.layout.b,
                container, false);
        initViews(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model must exist before the list setup below, since both register its LiveData
        // observers and listeners calling it.
        viewModel = ViewModelProviders.of(this).get(TransferViewModel.class);
        initUploadList();
        initDownloadList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on each resume so the edit button matches the current tab's data and edit
        // state.
        updateEditButton();
    }
}
