package com.qcloud.cos.setting.db;

import android.content.Context;

import com.qcloud.cos.base.ui.CosApplication;

import javax.inject.Singleton;

public class SettingModule {

    /**
     * The application context is returned, so the database does not hold on to any activity.
     */
    public Context provideApplicationContext() {
        return CosApplication.getInstance().getApplicationContext();
    }

    // Builds the database stored in "setting.db"
    @Singleton
    public SettingDatabase provideSettingDatabase(Context context) {
        c.r.f_2.a builder = c.r.e_2.a(context, SettingDatabase.class, "setting.db");
        builder.e();
        builder.c();
        return (SettingDatabase) builder.d();
    }
}
