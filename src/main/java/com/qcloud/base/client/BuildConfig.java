package com.qcloud.base.client;

/**
 * Build values read by name at run time.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "2.8.6";
    public static final int VERSION_CODE = 20806999;
}
