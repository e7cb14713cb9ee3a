/*
 * Runs the batch-operation bar shown while items are checked. It subscribes to the same
 * BatchAction events as FragmentDelegate, which it uses to swap between the main tab bar and the
 * batch bar. It also turns bar taps into new BatchAction posts. Move, copy, delete and download
 * each check first that something is checked and show a toast otherwise; download also checks
 * storage permission. Actions are built from FragmentDelegate's foreground folder page, and
 * onDestroy unregisters from the bus.
 */
package com.qcloud.cos.client.ui;

import android.view.View;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.SimpleIndicatorView;
import com.qcloud.cos.browse.event.ActionType;
import com.qcloud.cos.browse.event.BatchAction;
import com.qcloud.cos.browse.event.Subscribe;
import com.qcloud.cos.browse.event.EventBus;
import com.qcloud.cos.client.R;

import app.track.event.FileOperation;
import app.track.event.TrackHelper;

import java.util.List;

public class MultiSelectDelegate {

    private View tabMain;

    private SimpleIndicatorView tabBatchOperator;

    private FragmentDelegate fragmentDelegate;

    /**
     * The shared EventBus instance, used both to receive batch actions and to post them.
     */
    private EventBus batchOperationService;

    public MultiSelectDelegate(View tabMain, SimpleIndicatorView tabBatchOperator,
                               FragmentDelegate fragmentDelegate) {
        this.tabMain = tabMain;
        this.tabBatchOperator = tabBatchOperator;
        this.fragmentDelegate = fragmentDelegate;

        batchOperationService = EventBus.getInstance();
        batchOperationService.register(this);

        // The chosen count is refreshed from the checked items each time the more-option control
        // is tapped.
        tabBatchOperator.setOnMoreOptionClickListener(() -> {
            List<?> list = fragmentDelegate.getMultiSelectedItems();
            if (list != null) {
                tabBatchOperator.setChosenCount(list.size());
            }
        });

        init(tabBatchOperator);
    }

    /**
     * selected shows the batch bar and hides the main tab; root hides the main tab without showing
     * the batch bar; with both false the main tab returns. Every caller in this class passes root
     * as false.
     */
    private void batchVersion(boolean selected, boolean root) {
        if (selected) {
            tabBatchOperator.setVisibility(View.VISIBLE);
        } else {
            tabBatchOperator.setVisibility(View.GONE);
        }

        if (selected || root) {
            tabMain.setVisibility(View.GONE);
        } else {
            tabMain.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A non-empty selection means the foreground page is a ResourceActionsFragment, which is the
     * page buildBatchAction casts to, so each option checks emptiness before building its action.
     */
    private void init(SimpleIndicatorView view) {
        CosApplication app = CosApplication.getInstance();
        view.setOnIndicatorClickListener(
                new SimpleIndicatorView.OnIndicatorClickListener() {

                    @Override
                    public void onSheetFirstOption() {
                        // First sheet option is move: it reports the tracking event, then posts
                        // MOVE_START so FragmentDelegate opens the folder picker.
                        if (fragmentDelegate.getMultiSelectedItems().isEmpty()) {
                            app.showToastText(app.getString(R.string.select_none_files));
                            return;
                        }
                        TrackHelper.reportBatchFileOperation(FileOperation.MOVE);
                        batchOperationService.post(fragmentDelegate.buildBatchAction(ActionType.MOVE_START));
                    }

                    @Override
                    public void onSheetSecondOption() {
                        // Second sheet option is copy, following the same steps as move but with
                        // COPY_START.
                        if (fragmentDelegate.getMultiSelectedItems().isEmpty()) {
                            app.showToastText(app.getString(R.string.select_none_files));
                            return;
                        }
                        TrackHelper.reportBatchFileOperation(FileOperation.COPY);
                        batchOperationService.post(fragmentDelegate.buildBatchAction(ActionType.COPY_START));
                    }

                    @Override
                    public void onRightIndicatorClick() {
                        // Right indicator posts DELETE directly, with no tracking report and no
                        // confirmation step in this class.
                        if (fragmentDelegate.getMultiSelectedItems().isEmpty()) {
                            app.showToastText(app.getString(R.string.select_none_files));
                            return;
                        }
                        batchOperationService.post(fragmentDelegate.buildBatchAction(ActionType.DELETE));
                    }

                    @Override
                    public void onLeftIndicatorClick() {
                        if (fragmentDelegate.getMultiSelectedItems().isEmpty()) {
                            app.showToastText(app.getString(R.string.select_none_files));
                            return;
                        }
                        // Permission is checked after the selection, so an empty selection shows
                        // the select-none toast even without permission.
                        if (!CosApplication.getInstance().hasStoragePermission()) {
                            app.showToastText(app.getString(R.string.download_lack_permission));
                            return;
                        }
                        batchOperationService.post(fragmentDelegate.buildBatchAction(ActionType.DOWNLOAD));
                    }
                });
    }

    /**
     * Passes the flag straight to the batch bar's updateSelection.
     */
    public void enableBatchOperationSelect(boolean options) {
        tabBatchOperator.updateSelection(options);
    }

    /**
     * Also receives the actions this class posts. START shows the batch bar, while CANCEL,
     * DOWNLOAD, DELETE, COPY_START and MOVE_START bring back the main tab. The CONFIRM types leave
     * both bars as they are.
     */
    @Subscribe(ActionType.ANY)
    public void onBatchAction(BatchAction batchAction) {
        ActionType actionType = batchAction.type;
        if (actionType == ActionType.START) {
            batchVersion(true, false);
        } else if (actionType == ActionType.CANCEL) {
            batchVersion(false, false);
        } else if (actionType == ActionType.DOWNLOAD) {
            batchVersion(false, false);
        } else if (actionType == ActionType.DELETE) {
            batchVersion(false, false);
        } else if (actionType == ActionType.COPY_START || actionType == ActionType.MOVE_START) {
            batchVersion(false, false);
        } else if (actionType == ActionType.COPY_CONFIRM) {
        } else if (actionType == ActionType.MOVE_CONFIRM) {
        }
    }

    /**
     * Until this runs, the shared bus keeps delivering events to this object.
     */
    public void onDestroy() {
        batchOperationService.unregister(this);
    }

}
