package com.qcloud.cos.browse;

import android.content.Context;

import com.qcloud.cos.base.ui.CosApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import app.bucket.ComponentHolder;
import app.login.di.LoginComponentHolder;

/** The app's Application, ready before the manifest's receivers are made, with fresh component holders for each test. */
public class BrowseTestApp extends CosApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            for (Class<?> holder : new Class<?>[]{ComponentHolder.class, LoginComponentHolder.class}) {
                for (Field field : holder.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        instance = this;
        appContext = base;
        executors = new com.qcloud.cos.base.ui.ExecutorProvider();
    }
}
