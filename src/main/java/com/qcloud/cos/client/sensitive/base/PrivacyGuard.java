/*
 * install must run before getModel, which returns "" until then. Each call checks consent first,
 * so the result follows the current acceptance state.
 */
package com.qcloud.cos.client.sensitive.base;

import android.app.Application;
import android.os.Build;

import com.qcloud.cos.base.ui.launch.LaunchState;

/**
 * Device information read through one SensitiveInfoManager, handed out only after the privacy
 * notice has been accepted.
 */
public class PrivacyGuard {
    /**
     * volatile so that a manager set by install on one thread is seen by getModel on another.
     */
    private static volatile SensitiveInfoManager manager;

    public static void install(Application application) {
        // Registers the model key with FrequencyMode.ONLY_ONE_IN_PROCESS and a supplier that reads
        // Build.MODEL.
        manager = new SensitiveInfoBuilder(application)
                .setKeyCacheType(DeviceInfoType.BUILD_MODEL.name(), FrequencyMode.ONLY_ONE_IN_PROCESS, () -> Build.MODEL)
                .build();
    }

    public static class Consent {
        public static boolean isGranted() {
            return LaunchState.getInstance().isPrivacyNoticeAccepted();
        }
    }

    public static class DeviceInfo {
        public static String getModel() {
            if (!Consent.isGranted()) {
                return "";
            }
            return manager != null ? manager.getModel() : "";
        }
    }
}
