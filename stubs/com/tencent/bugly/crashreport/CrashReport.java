// Stand-in for Bugly's CrashReport (crash and ANR reporting SDK): takes the settings and reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void setAllThreadStackEnable(Context context, boolean crashEnable, boolean anrEnable) {
    }

    public static void setAppChannel(Context context, String channel) {
    }

    /**
     * Installs no crash handler, unlike Bugly, which starts catching crashes here.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
    }

    public static class UserStrategy {

        public UserStrategy(Context context) {
        }

        public UserStrategy setEnableNativeCrashMonitor(boolean enable) {
            return this;
        }

        public UserStrategy setEnableANRCrashMonitor(boolean enable) {
            return this;
        }

        public UserStrategy setEnableUserInfo(boolean enable) {
            return this;
        }

        public UserStrategy setUploadProcess(boolean upload) {
            return this;
        }
    }
}
