/*
 * Supplies the Room database file common_database.db in the application context, and reads the
 * red-dot and red-point DAOs from a given database.
 */
package com.qcloud.cos.base.ui.di;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.qcloud.cos.base.ui.CommonDb;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.reddot.data.dao.RedDotDao;
import com.qcloud.cos.base.ui.model.redpoint.RedPointDao;

import javax.inject.Singleton;

public class DatabaseModule {
    @Singleton
    public CommonDb provideDatabase() {
        RoomDatabase.Builder<CommonDb> builder = Room.databaseBuilder(
                CosApplication.getInstance().getApplicationContext(),
                CommonDb.class, "common_database.db");
        // When the schema version changes without a migration, Room recreates the tables and
        // discards stored rows instead of throwing.
        builder.fallbackToDestructiveMigration();
        return builder.build();
    }

    @Singleton
    public RedDotDao provideDao(CommonDb database) {
        return database.redDotDao();
    }

    @Singleton
    public RedPointDao provideSearchDao(CommonDb database) {
        return database.redPointInfoDao();
    }
}
