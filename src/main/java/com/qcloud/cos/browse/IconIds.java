/*
 * Holds fixed integer resource IDs for an icon and a background.
 */
package com.qcloud.cos.browse;

/**
 * 资源 ID
 */
public final class IconIds {
    public static final int iconId = 2131165330;
    public static final int bgId = 2131165634;
}
