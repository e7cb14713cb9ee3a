/*
 * Thin wrappers over Bugly's CrashReport that set the channel and thread-stack capture and start
 * crash reporting with switches taken from an AnalyticsOptions.
 */
package app.common.report.analytics;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Crash and ANR reporting through CrashReport.
 */
public class Analytics {

    public static void configure(Context context, boolean crashStack, boolean anrStack) {
        CrashReport.setAllThreadStackEnable(context, crashStack, anrStack);
    }

    public static void setChannel(Context context, String channel) {
        CrashReport.setAppChannel(context, channel);
    }

    public static void init(Context context, String appId, boolean isDebug, AnalyticsOptions options) {
        // The options fields are read once here, so setters called on the same AnalyticsOptions
        // after init have no effect on the running reporter.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context)
                .setEnableNativeCrashMonitor(options.crashEnabled)
                .setEnableANRCrashMonitor(options.anrEnabled)
                .setUploadProcess(options.reportEnabled);
        CrashReport.initCrashReport(context, appId, isDebug, strategy);
    }
}
