/*
 * Declares replacement members for privacy-sensitive calls. Each carries annotations naming a
 * target class and field or method, plus an Ignore list of package prefixes and classes. Both
 * clipboard replacements always return null, so no clip data or Flutter clipboard content is read
 * through them. @Keep keeps the class through code shrinking.
 */
package com.qcloud.cos.client.sensitive;

import android.content.ClipData;
import android.content.ClipboardManager;

import androidx.annotation.Keep;

import com.qcloud.cos.client.sensitive.base.PrivacyGuard;
import com.tencent.sensitive.base.Ignore;
import com.tencent.sensitive.base.TargetClass;
import com.tencent.sensitive.base.TargetField;
import com.tencent.sensitive.base.TargetMethod;

import io.flutter.embedding.engine.systemchannels.PlatformChannel;

@Keep
public class ReplaceConfig {

    /**
     * Computed once, when the class is initialised, so it holds the device model only if consent
     * was already granted then.
     */
    @TargetClass("android.os.Build")
    @TargetField("MODEL")
    @Ignore({"android/", "androidx/", "kotlin/", "com/tencent/sensitive/",
        "com.qcloud.cos.base.utils.SystemUtils.class",
        "com.qcloud.cos.client.sensitive.ReplaceConfig.class"})
    public static String MODEL = getModel();

    /**
     * Returns an empty string when consent has not been granted.
     */
    private static String getModel() {
        return PrivacyGuard.Consent.isGranted() ? PrivacyGuard.DeviceInfo.getModel() : "";
    }

    @Ignore({"android/", "androidx/", "kotlin/", "com/tencent/sensitive/", "com.qcloud.cos.base.ui.App.class"})
    @TargetClass("android.content.ClipboardManager")
    @TargetMethod("getPrimaryClip")
    public static ClipData getPrimaryClip(ClipboardManager clipboardManager) {
        return null;
    }

    @Ignore({"android/", "androidx/", "kotlin/", "com/tencent/sensitive/", "com.qcloud.cos.base.ui.App.class"})
    @TargetClass("io.flutter.embedding.engine.systemchannels.PlatformChannel.PlatformMessageHandler")
    @TargetMethod("getClipboardData")
    public static CharSequence getClipboardData(PlatformChannel.PlatformMessageHandler platformMessageHandler, PlatformChannel.ClipboardContentFormat clipboardContentFormat) {
        return null;
    }
}
