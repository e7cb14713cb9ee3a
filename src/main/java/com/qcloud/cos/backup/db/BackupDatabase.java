package com.qcloud.cos.backup.db;

import c.r.f_2;

/**
 * 备份数据库，使用 Room 存储
 */
public abstract class BackupDatabase extends f_2 {

    /**
     * Subclasses return the DAO that reads and writes backup snapshots and tasks.
     */
    public abstract BackupDao backupDao();

}
