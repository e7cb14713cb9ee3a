/*
 * Room database type for settings that exposes the account DAO; SettingDatabase_Impl supplies the
 * implementation.
 */
package com.qcloud.cos.setting.db;

import androidx.room.RoomDatabase;

public abstract class SettingDatabase extends RoomDatabase {

    public abstract AccountInfoDao getAccountDao();
}
