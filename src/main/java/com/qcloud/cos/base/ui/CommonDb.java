/*
 * Room database declaring three DAO accessors for red dot, red point and search data;
 * CommonDb_Impl builds and caches them.
 */
package com.qcloud.cos.base.ui;

import androidx.room.RoomDatabase;

import com.qcloud.cos.base.ui.search.dao.SearchDao;
import com.qcloud.cos.base.ui.reddot.data.dao.RedDotDao;
import com.qcloud.cos.base.ui.model.redpoint.RedPointDao;

public abstract class CommonDb extends RoomDatabase {
    public abstract RedDotDao redDotDao();
    public abstract RedPointDao redPointInfoDao();
    public abstract SearchDao searchDao();

}
