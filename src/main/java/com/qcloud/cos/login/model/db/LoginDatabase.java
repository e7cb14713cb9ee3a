/*
 * Room database whose one DAO is LoginDao; LoginDatabase_Impl is its concrete subclass.
 */
package com.qcloud.cos.login.model.db;

import androidx.room.RoomDatabase;

/**
 * Database 需要用抽象类
 */
public abstract class LoginDatabase extends RoomDatabase {

    public abstract LoginDao getLoginDao();
}
