/*
 * Schedules and shows the upgrade confirmation dialog, and enqueues the APK download when the user
 * accepts. restoreState loads the saved display count and last display time from the "updater"
 * preferences, keeping them only while the destination version is unchanged. It then saves them
 * back and arms a Timer for the next reminder. Each timed display increments the count and saves
 * again, and declining schedules the next display one interval later until totalCount is reached.
 * showManualDialog shows the same dialog on request without counting it or chaining another
 * reminder.
 */
package com.qcloud.cos.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.dialog.ConfirmDialog;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import com.qcloud.cos.base.ui.util.DownloadUtils;

import app.bucket.ComponentHolder;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 升级弹窗
 */
class UpgradeReminder {
    // 当前提示次数
    private int displayCount;
    // 目标版本
    private String dstVersion;
    // 上一次显示弹窗的时间
    private long lastToastTime;
    // 弹窗最大显示次数
    private int totalCount;
    // 弹窗提示间隔(秒)
    private int intervalSeconds;
    // 需要显示弹窗的 Activity 列表，若列表非空且当前界面不属于该列表，则不显示弹窗
    private List<Class> targets;
    // 点击更新按钮后的下载 id
    private long downloadId = -1;
    // 手动弹窗不触发下一次弹窗
    private boolean manualMode = false;

    /**
     * Built once in the constructor and reused for every timed and manual display, all sharing one
     * action listener.
     */
    private ConfirmDialog dialog;

    /**
     * force is used only in initDialog, where it disables the decline button.
     */
    public UpgradeReminder(String style, boolean force, int totalCount, int intervalSeconds,
                           String dstVersion, String changeLog, List<Class> targets, String downloadUrl) {
        this.totalCount = totalCount;
        this.intervalSeconds = intervalSeconds;
        this.dstVersion = dstVersion;
        this.targets = targets;
        initDialog(dstVersion, changeLog, downloadUrl, force);
    }

    /**
     * 根据当前 Activity 和 Target 组件判定是否是合适弹出通知的界面
     *
     * @return 当前界面是否符合要求
     */
    private boolean isTargetActivityShowing() {
        // A null or empty target list places no restriction on screens. Otherwise the front
        // activity's exact class must be listed, since Class equality does not match subclasses.
        if (targets == null || targets.isEmpty()) {
            return true;
        }
        Class activityClass = null;
        if (CosApplication.getInstance().getCurrentActivity() != null) {
            activityClass = CosApplication.getInstance().getCurrentActivity().getClass();
        }
        return activityClass != null && targets.contains(activityClass);
    }

    /**
     * Re-parses the destination version on every check, so a reminder still pending after the app
     * has been updated does nothing.
     */
    private boolean isVersionOutdated() {
        int version = CosApplication.getInstance().parseVersionCode(dstVersion);
        return version > CosApplication.getInstance().getVersionCode();
    }

    private void initDialog(String dstVersion, String changeLog, final String downloadUrl, boolean force) {
        Resources resources = CosApplication.getInstance().getResources();
        dialog = new ConfirmDialog();
        dialog.setCancelable(false);
        dialog.setTexts(
                resources.getString(R.string.update_title),
                resources.getString(R.string.update_content, dstVersion), changeLog
        );
        dialog.setButtonTexts(resources.getString(R.string.cosUpdateDownload),
                resources.getString(R.string.cosUpdateLater));
        dialog.setWidth(250);
        // A forced upgrade disables the decline action.
        if (force) {
            dialog.disableNegative();
        }

        dialog.setVisibilities(true, true, true);
        dialog.setTextColor(UpdaterThemeRes.themeRes);
        dialog.setIcon(true, UpdaterIconRes.iconRes);

        dialog.setActionListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onNegative() {
                // Declining chains the next reminder only while displays remain and the dialog was
                // a timed one. Example: last shown at t with an interval of 86400 s makes the next
                // one due at t + 86,400,000 ms.
                if (totalCount > displayCount && !manualMode) {
                    scheduleReminder(new Date(lastToastTime + intervalSeconds * 1000));
                }
            }

            @Override
            public void onPositive(Object val) {
                // Accepting first asks the object repository whether the download URL exists, and
                // only then enqueues it.
                checkFileExists(downloadUrl);
            }
        });
    }

    private void scheduleReminder(Date timeToReminder) {
        // Each call starts a fresh Timer thread. A task that finds a non-target screen reschedules
        // itself 5 s later, retrying until a target activity is in front.
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                if (isTargetActivityShowing()) {
                    showDialog();
                } else {
                    scheduleReminder(new Date(System.currentTimeMillis() + 5000));
                }
            }
        };
        Timer timer = new Timer();
        // A date already in the past makes the task run at once.
        timer.schedule(task, timeToReminder);
    }

    private void saveState() {
        // Writes the same keys restoreState reads; apply() commits asynchronously.
        SharedPreferences pref = CosApplication.getInstance().getSharedPreferences("updater", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("dstVersion", dstVersion);
        editor.putLong("lastToast", lastToastTime);
        editor.putInt("count", displayCount);
        editor.apply();
    }

    /**
     * Shares its monitor with showManualDialog, so a timed display and a manual display cannot
     * interleave their tag check and show.
     */
    private synchronized void showDialog() {
        FragmentActivity curActivity = CosApplication.getInstance().getCurrentActivity();
        long now = System.currentTimeMillis();
        // 已升级到目标版本时不再提示
        if (!isVersionOutdated()) {
            return;
        }
        // When there is no foreground activity yet, it retries in 5 s instead of dropping this
        // reminder.
        if (curActivity == null) {
            scheduleReminder(new Date(now + 5000));
            return;
        }
        FragmentManager fragmentManager = curActivity.getSupportFragmentManager();
        // A dialog already showing under this tag, such as a manual one, postpones this reminder
        // by 5 s instead of stacking a second dialog.
        if (fragmentManager.findFragmentByTag("fragment_upgrade") != null) {
            scheduleReminder(new Date(now + 5000));
            return;
        }
        // Clearing manualMode lets a decline of this timed display chain the next reminder.
        manualMode = false;
        dialog.show(fragmentManager, "fragment_upgrade");

        // The count and time are taken after showing and saved immediately, so after a restart
        // restoreState resumes from them.
        lastToastTime = System.currentTimeMillis();
        displayCount++;

        saveState();
    }

    private void checkFileExists(String downloadUrl) {
        // The repository answers through LiveData. The observer removes itself on the first value,
        // so one check handles exactly one answer.
        final LiveData liveData = ComponentHolder.getInstance().getObjectRepository().isExist(downloadUrl);
        liveData.observeForever(new Observer<ValueFactory<Boolean>>() {
            @Override
            public void onChanged(ValueFactory<Boolean> res) {
                liveData.removeObserver(this);
                // A Wrapper carries the existence result: true enqueues the download and keeps its
                // id for installPendingApk, while false shows a no-permission toast. A StringValue
                // carries a message that is shown as-is, and any other value is ignored.
                if (res instanceof Wrapper) {
                    if ((Boolean) ((Wrapper) res).getValue()) {
                        try {
                            downloadId =
                                    DownloadUtils.enqueueDownload(CosApplication.getInstance().getString(R.string.download_title), downloadUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        CosApplication.getInstance().showToastText(CosApplication.getInstance().getString(R.string.no_permission_upgrade));
                    }
                } else if (res instanceof StringValue) {
                    CosApplication.getInstance().showToastText(((StringValue) res).getValue());
                }
            }
        });
    }


    /**
     * Ignores targets, count and interval, and changes neither displayCount nor the saved state.
     * When the installed version is not older, it shows a toast instead of the dialog.
     */
    synchronized void showManualDialog() {
        int currentVersionCode = CosApplication.getInstance().getVersionCode();
        int dstVersionCode = CosApplication.getInstance().parseVersionCode(dstVersion);
        if (currentVersionCode >= dstVersionCode) {
            CosApplication.getInstance().showToastText(CosApplication.getInstance().getResources()
                    .getString(R.string.current_version_is_already_newest));
            return;
        }
        FragmentActivity curActivity = CosApplication.getInstance().getCurrentActivity();
        if (curActivity == null) {
            return;
        }
        FragmentManager fragmentManager = curActivity.getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag("fragment_upgrade") != null) {
            return;
        }
        // Marks this display as manual so that declining it schedules nothing.
        manualMode = true;
        dialog.show(fragmentManager, "fragment_upgrade");
    }

    void installPendingApk() {
        // -1 means this reminder has not enqueued any download yet.
        if (downloadId == -1) {
            return;
        }
        DownloadUtils.installDownloadedApk(CosApplication.getInstance(), downloadId);
    }

    public void restoreState() {
        SharedPreferences pref = CosApplication.getInstance().getSharedPreferences("updater", Context.MODE_PRIVATE);
        String curDstVersion = pref.getString("dstVersion", null);
        long lastToast = pref.getLong("lastToast", 0);
        int count = pref.getInt("count", 0);
        if (dstVersion.equals(curDstVersion)) {
            // 当且仅当新版本号与旧版本号相同时，才维护弹窗提醒状态。
            displayCount = count;
            lastToastTime = lastToast;
        }
        // Saving even after a reset means a new destination version overwrites the old record with
        // count 0 and time 0.
        saveState();
        // The next time is the stored last display plus the interval. With nothing stored that is
        // 0 + interval, long past, so the Timer fires at once.
        Date nextToastTime = new Date(lastToast + intervalSeconds * 1000);
        // Once displayCount reaches totalCount no timed reminder is armed; e.g. a count of 10 out
        // of 10 schedules nothing.
        if (totalCount > displayCount) {
            scheduleReminder(nextToastTime);
        }
    }
}
