package com.qcloud.cos.base.ui;

import androidx.room.RoomDatabase;

import com.qcloud.cos.base.ui.search.dao.SearchDao;
import com.qcloud.cos.base.ui.reddot.data.dao.RedDotDao;
import com.qcloud.cos.base.ui.model.redpoint.RedPointDao;

/**
 * Go by the return types: searchDao gives a RedDotDao, and redPointInfoDao gives a SearchDao.
 */
public abstract class CommonDb extends RoomDatabase {
    public abstract RedDotDao searchDao();
    public abstract RedPointDao redDotDao();
    public abstract SearchDao redPointInfoDao();

}
