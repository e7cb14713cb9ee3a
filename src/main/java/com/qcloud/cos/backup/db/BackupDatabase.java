/*
 * Room database that hands out the backup DAO through backupDao.
 */
package com.qcloud.cos.backup.db;

import androidx.room.RoomDatabase;

/**
 * 备份数据库，使用 Room 存储
 */
public abstract class BackupDatabase extends RoomDatabase {

    public abstract BackupDao backupDao();

}
