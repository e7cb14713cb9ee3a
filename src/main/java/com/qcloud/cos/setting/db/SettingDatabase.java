package com.qcloud.cos.setting.db;

/**
 * Declares the DAOs that the settings database exposes.
 */
public abstract class SettingDatabase extends c.r.f_2 {

    public abstract AccountInfoDao getAccountDao();
}
