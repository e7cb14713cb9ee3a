/*
 * Supplies the application Context and the settings database to the component. When the schema
 * version changes without a migration, Room drops and recreates the tables, and queries are
 * allowed to run on the main thread.
 */
package com.qcloud.cos.setting.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.qcloud.cos.base.ui.CosApplication;

import javax.inject.Singleton;

public class SettingModule {

    public Context provideApplicationContext() {
        return CosApplication.getInstance().getApplicationContext();
    }

    // Builds the database stored in "setting.db"
    @Singleton
    public SettingDatabase provideSettingDatabase(Context context) {
        RoomDatabase.Builder builder = Room.databaseBuilder(context, SettingDatabase.class, "setting.db");
        builder.fallbackToDestructiveMigration();
        builder.allowMainThreadQueries();
        return (SettingDatabase) builder.build();
    }
}
