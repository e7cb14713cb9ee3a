/*
 * Holds the theme setting that Gson maps from the JSON key darkMode; createDefault builds one with
 * darkMode set to -1.
 */
package com.qcloud.cos.base.ui.theme;

import com.google.gson.annotations.SerializedName;

/**
 * 主题配置类
 */
public class ThemeConfig {

    @SerializedName("darkMode")
    public int darkMode;

    public static ThemeConfig createDefault() {
        ThemeConfig config = new ThemeConfig();
        // 默认深色模式取值
        config.darkMode = -1;
        return config;
    }

}
