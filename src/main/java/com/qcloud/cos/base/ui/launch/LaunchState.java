/*
 * Keeps launch-related flags in a private preferences file and mirrors them in fields of a lazily
 * created singleton. Building the singleton reads every value and records the launch, which
 * increases the stored count and stores the running version code as the last one. The fields keep
 * the values read before that write for the rest of the process. Setters skip the write when a
 * value is unchanged and otherwise save asynchronously with apply.
 */
package com.qcloud.cos.base.ui.launch;

import android.content.Context;
import android.content.SharedPreferences;

import com.qcloud.cos.base.ui.CosApplication;

public class LaunchState {
    private static final String SP_LAST_VERSION_CODE = "sp_key_last_version_code";
    private static final String SP_LATEST_VERSION_CODE = "sp_key_latest_version_code";
    private static final String SP_LAUNCH_COUNT = "sp_key_launch_count";
    private static final String SP_FIRST_UPLOAD = "sp_key_first_upload";
    private static final String SP_PREVIEW_WARNING = "sp_key_preview_image_warning";
    private static final String SP_PRIVACY_NOTIFY = "sp_key_privacy_notice";
    private static final String SP_HAS_CHECKED_YUN_TI_UIN = "sp_key_has_checked_yun_ti_uin";

    /**
     * volatile together with the double check in getInstance stops two threads from building two
     * instances, each of which would record a launch.
     */
    private static volatile LaunchState instance;

    public static LaunchState getInstance() {
        if(instance == null) {
            synchronized (LaunchState.class) {
                if (instance == null) {
                    instance = new LaunchState();
                }
            }
        }
        return instance;
    }

    private SharedPreferences preferences;

    private int currentVersionCode;
    /**
     * Version code stored by the previous launch, or 0 on a first launch; it is not updated in
     * memory after construction.
     */
    private int lastVersionCode;
    /**
     * Defaults to the running version code when nothing has been stored.
     */
    private int latestVersionCode;
    private int launchCount;
    private boolean privacyNoticeAccepted;
    private boolean yunTiUinChecked = false;
    private boolean firstUpload;

    /**
     * Not persisted, so it starts false in every new process.
     */
    private boolean upgradeShown;
    private boolean previewWarningShown = false;

    private LaunchState() {
        this.currentVersionCode = CosApplication.getInstance().getVersionCode();
        this.preferences = CosApplication.getInstance().getSharedPreferences("app_launch.sp", Context.MODE_PRIVATE);
        this.lastVersionCode = preferences.getInt(SP_LAST_VERSION_CODE, 0);
        this.latestVersionCode = preferences.getInt(SP_LATEST_VERSION_CODE, currentVersionCode);
        this.launchCount = preferences.getInt(SP_LAUNCH_COUNT, 0);
        this.firstUpload = preferences.getBoolean(SP_FIRST_UPLOAD, true);
        this.previewWarningShown = preferences.getBoolean(SP_PREVIEW_WARNING, false);
        this.privacyNoticeAccepted = preferences.getBoolean(SP_PRIVACY_NOTIFY, false);
        this.yunTiUinChecked = preferences.getBoolean(SP_HAS_CHECKED_YUN_TI_UIN, false);
        this.upgradeShown = false;
        // Receives the values just read, so the stored last version becomes the current one while
        // the field keeps the old value. For example, upgrading from 10 to 11 stores 11, but
        // lastVersionCode stays 10 in this process.
        recordLaunch(currentVersionCode, lastVersionCode, latestVersionCode, launchCount);
    }

    public int getLastVersionCode() {
        return lastVersionCode;
    }

    public int getLatestVersionCode() {
        return latestVersionCode;
    }

    public boolean hasCheckedYunTiUin() {
        return yunTiUinChecked;
    }

    public boolean isFirstUpload() {
        return firstUpload;
    }

    public boolean isPrivacyNoticeAccepted() {
        return privacyNoticeAccepted;
    }

    public boolean isPreviewWarningShown() {
        return previewWarningShown;
    }

    public void recordLaunch(int currentVersionCode,
                             int lastVersionCode,
                             int latestVersionCode,
                             int launchCount) {
        // Only the stored count increases; the launchCount field keeps the value read at startup.
        int newLaunchCount = launchCount + 1;
        SharedPreferences.Editor editor = preferences.edit();
        if (currentVersionCode != lastVersionCode) {
            editor.putInt(SP_LAST_VERSION_CODE, currentVersionCode);
        }
        editor.putInt(SP_LAUNCH_COUNT, newLaunchCount);
        editor.apply();
    }

    public void setFirstUpload(boolean firstUpload) {
        if(firstUpload == this.firstUpload) {
            return ;
        }
        this.firstUpload = firstUpload;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SP_FIRST_UPLOAD, firstUpload);
        editor.apply();
    }

    public void setPrivacyNoticeAccepted(boolean accepted) {
        if(accepted == privacyNoticeAccepted) {
            return ;
        }
        privacyNoticeAccepted = accepted;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SP_PRIVACY_NOTIFY, accepted);
        editor.apply();
    }

    public void setPreviewWarningShown(boolean shown) {
        if(shown == previewWarningShown) {
            return ;
        }
        previewWarningShown = shown;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SP_PREVIEW_WARNING, shown);
        editor.apply();
    }

    /**
     * Writes every time, even when the flag is already set.
     */
    public void markYunTiUinChecked() {
        yunTiUinChecked = true;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SP_HAS_CHECKED_YUN_TI_UIN, true);
        editor.apply();
    }

    public void setLatestVersionCode(int latestVersionCode) {
        if(latestVersionCode == this.latestVersionCode) {
            return ;
        }
        this.latestVersionCode = latestVersionCode;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SP_LATEST_VERSION_CODE, this.latestVersionCode);
        editor.apply();
    }

    public boolean shouldShowUpgrade() {
        // For example, with current 11 and last 10 this returns true on the first call and false
        // afterwards. On a first launch last is 0, so any positive version also returns true once.
        if(!upgradeShown &&
                currentVersionCode > lastVersionCode) {
            upgradeShown = true;
            return true;
        }
        return false;
    }

}
