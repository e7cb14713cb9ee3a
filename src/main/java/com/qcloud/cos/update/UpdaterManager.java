/*
 * A process-wide singleton keeps the configuration given to setupUpdate, builds an UpgradeReminder
 * from it and runs the update check at once. startUpdateCheck passes three gates in order: the
 * destination version must be newer than the installed one, the source version must be accepted,
 * and the channel must be accepted. Only then does the preview notifier or the reminder's restored
 * schedule take over. showPendingDialog and resumeDownload only delegate to the reminder, so they
 * act only after setupUpdate has run. startUpdateCheck itself needs a configuration to be set
 * first.
 */
package com.qcloud.cos.update;

import android.content.res.Resources;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.log.LogHelper;

import app.track.event.TrackHelper;

import java.util.List;

/**
 * 升级管理：设置升级配置后，检查目标版本、源版本和渠道，满足条件时通过 {@link UpgradeReminder} 提醒用户升级。
 */
public class UpdaterManager {

    /**
     * volatile makes the double-checked lazy creation in getInstance publish a fully built
     * instance to other threads.
     */
    private static volatile UpdaterManager instance;
    private UpdaterServerConfiguration configuration;
    private UpgradeNotifier notifier;
    private UpgradeReminder dialogController;
    private ActivityFilter activityFilter;


    private UpdaterManager() {
    }

    public static UpdaterManager getInstance() {
        if (instance == null) {
            synchronized (UpdaterManager.class) {
                if (instance == null) {
                    instance = new UpdaterManager();
                }

            }
        }
        return instance;
    }

    /**
     * Returns true on the first entry that matches, ignoring case. An entry matches if it is the
     * "all" wildcard, if it is the exclude marker while the current channel is not googlePlay, or
     * if it equals the current channel. An empty list rejects every channel. Example:
     * ["exclude_gp"] on channel googlePlay gives false, while on any other channel it gives true.
     */
    private boolean isChannelSupported(List<String> supportedChannels) {
        String currentChannel = TrackHelper.getChannelId();
        LogHelper.debug(UpdaterManager.class, "current channel is " + currentChannel);
        String channelsStr = supportedChannels.toString();
        LogHelper.debug(UpdaterManager.class, "src channels is :" + channelsStr);
        for (String channel : supportedChannels) {
            if (UpdaterServerConfiguration.UPDATE_CHANNEL_ALL.equalsIgnoreCase(channel)) {
                return true;
            } else if (UpdaterServerConfiguration.UPDATE_CHANNEL_EXCLUDE_GP.equalsIgnoreCase(channel)
                    && !currentChannel.equalsIgnoreCase("googlePlay")) {
                return true;
            } else if (channel.equalsIgnoreCase(currentChannel)) {
                return true;
            }
        }
        return false;
    }

    private void showUpgradeDialog(UpdaterServerConfiguration configuration, ActivityFilter activityFilter) {
        if (configuration.isPreview() && this.notifier != null) {
            this.notifier.showDialog(new UpgradeNotifier.Callback() {
            });
            return;
        }
        startReminder();
    }

    /**
     * Accepts on the "all" wildcard or the literal "2.8.6", both compared ignoring case. An empty
     * list always rejects.
     */
    private boolean isSourceVersionSupported(List<String> sourceVersions) {
        for (String srcVersion : sourceVersions) {
            if (UpdaterServerConfiguration.UPDATE_VERSION_ALL.equalsIgnoreCase(srcVersion)) {
                return true;
            } else if (srcVersion.equalsIgnoreCase("2.8.6")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses the destination version to a code and records it as the latest known code when it is
     * positive. It passes only if that code exceeds the installed code; e.g. a parsed 290 against
     * an installed 286 passes. A non-positive result is never recorded.
     */
    private boolean isVersionCodeOk(String dstVersion) {
        int version = CosApplication.getInstance().parseVersionCode(dstVersion);
        if (version > 0) {
            CosApplication.getInstance().setLatestVersionCode(version);
        }
        return version > CosApplication.getInstance().getVersionCode();
    }

    /**
     * Restoring the saved display state also arms the next timed reminder while displays remain.
     */
    private void startReminder() {
        dialogController.restoreState();
    }

    /**
     * Falls back to an already-newest toast when setupUpdate has never run. Otherwise the reminder
     * rechecks the version itself before showing anything.
     */
    public void showPendingDialog() {
        if (dialogController != null) {
            dialogController.showManualDialog();
        } else {
            Resources resources = CosApplication.getInstance().getResources();
            CosApplication.getInstance().showToastText(
                    resources.getString(R.string.current_version_is_already_newest));
        }
    }


    /**
     * Replaces any earlier reminder, and the changelog language follows the app locale. The filter
     * must be non-null because its targets are read here.
     */
    public void setupUpdate(ActivityFilter filter, UpdaterServerConfiguration config, String downloadUrl) {
        this.configuration = config;
        this.dialogController = new UpgradeReminder(
                configuration.getStyle(),
                configuration.isForce(),
                configuration.getTotalCount(),
                configuration.getInterval(),
                configuration.getDstVersion(),
                CosApplication.getInstance().isChineseLocale() ? configuration.getChangeLog() : configuration.getChangeLogEn(),
                filter.getTargets(),
                downloadUrl);
        startUpdateCheck();
    }


    /**
     * Hands the reminder's most recently enqueued download, if any, to the installer again.
     */
    public void resumeDownload() {
        if (dialogController != null) {
            dialogController.installPendingApk();
        }
    }

    public void startUpdateCheck() {
        LogHelper.debug(UpdaterManager.class, "try to update");
        // Each gate returns silently. The version gate runs first, so the latest version code is
        // recorded even when a later gate fails.
        if (!isVersionCodeOk(configuration.getDstVersion())) {
            return;
        }
        if (!isSourceVersionSupported(configuration.getSrcVersions())) {
            return;
        }
        if (!isChannelSupported(configuration.getSrcChannels())) {
            return;
        }
        showUpgradeDialog(configuration, activityFilter);
    }

}
