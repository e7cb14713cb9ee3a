/*
 * Exposes the drawable that UpgradeReminder sets as the upgrade dialog's icon.
 */
package com.qcloud.cos.update;

public final class UpdaterIconRes {
    public static final int iconRes = R.drawable.upgrade;
}
