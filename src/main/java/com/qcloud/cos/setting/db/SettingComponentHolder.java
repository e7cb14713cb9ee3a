/*
 * Builds a SettingComponent on the first getComponent call and returns the stored one on later
 * calls.
 */
package com.qcloud.cos.setting.db;

public class SettingComponentHolder {

    private static SettingComponent component;

    public static SettingComponent getComponent() {
        if (component == null) {
            component = SettingComponentFactory.builder().build();
        }
        return component;
    }
}
