/*
 * Exposes the brand colour that UpgradeReminder applies to the upgrade dialog's text.
 */
package com.qcloud.cos.update;

public final class UpdaterThemeRes {
    public static final int themeRes = com.qcloud.cos.base.ui.R.color.cosBrandColor4;
}
