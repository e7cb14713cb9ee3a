/*
 * Entry points to the app-wide database, red-dot manager and red-point DAO, implemented by
 * DaggerAppComponent's component.
 */
package com.qcloud.cos.base.ui.di;

import com.qcloud.cos.base.ui.CommonDb;
import com.qcloud.cos.base.ui.model.RedDotManager;
import com.qcloud.cos.base.ui.model.redpoint.RedPointDao;

import javax.inject.Singleton;

@Singleton
public interface DiComponent {
    CommonDb getDatabase();
    RedDotManager getRedDotManager();
    RedPointDao getRedPointRepo();
}
