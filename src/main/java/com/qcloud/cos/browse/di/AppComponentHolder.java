/*
 * Lazily builds one AppComponent on the first get() and then keeps returning it.
 */
package com.qcloud.cos.browse.di;

public class AppComponentHolder {
    private static AppComponent component;

    public static AppComponent get() {
        if (component == null) {
            component = DaggerAppComponent.builder().build();
        }
        return component;
    }
}
