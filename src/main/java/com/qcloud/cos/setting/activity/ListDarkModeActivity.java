/*
 * Lets the user pick a dark mode option from a list and, after a confirmation dialog, saves the
 * choice and restarts the app. setupViews builds one ConfirmDialog and keeps it in a field.
 * returnResult receives the picked OptionItem, parses its extra string as the mode number, stores
 * the item as the dialog payload, and shows the dialog only when that number differs from the
 * current setting. onPositive parses the item it is given, stores the mode, then restarts.
 */
package com.qcloud.cos.setting.activity;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.activity.ListOptionsActivity;
import com.qcloud.cos.base.ui.dialog.ConfirmDialog;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;
import com.qcloud.cos.setting.R;

public class ListDarkModeActivity extends ListOptionsActivity {

    private ConfirmDialog<OptionItem> darkModeDialog;

    @Override
    protected void setupViews() {
        super.setupViews();
        darkModeDialog = new ConfirmDialog<>();
        darkModeDialog.setTitleAndMessage(getResources().getString(R.string.darkModeNoticeTitle),
                getResources().getString(R.string.darkModeNoticeMessage));
        darkModeDialog.setWidth(250);
        darkModeDialog.setActionListener(new ConfirmDialog.ConfirmListener<OptionItem>() {
            @Override
            public void onPositive(OptionItem data) {
                try {
                    // A non-numeric extra throws NumberFormatException here, and the catch below
                    // only prints it, so the setting is not saved and the app is not restarted.
                    int selectItemType = Integer.parseInt(data.extra);
                    CosApplication.getInstance().setDarkModeSetting(selectItemType);
                    CosApplication.getInstance().restartApp();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNegative() {
            }
        });
    }

    @Override
    protected void returnResult(OptionItem data) {
        int originDarkMode = CosApplication.getInstance().getDarkModeSetting().darkMode;
        // This parse sits outside any try, so a non-numeric extra throws out of returnResult
        // before the dialog is touched.
        int selectItemType = Integer.parseInt(data.extra);
        // The payload is set before the comparison, so it holds the latest selection even when no
        // dialog is shown.
        darkModeDialog.setPayload(data);
        // Only ask for confirmation when the selection differs from the current mode
        if (originDarkMode != selectItemType) {
            DialogFragmentUtils.show(getSupportFragmentManager(), "modify_dark_mode_notice_dialog", darkModeDialog);
        }
    }
}
