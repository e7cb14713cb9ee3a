package com.qcloud.cos.base.ui.di;

import com.qcloud.cos.base.ui.CommonDb;
import com.qcloud.cos.base.ui.model.RedDotManager;

import javax.inject.Singleton;

@Singleton
public interface DiComponent {
    CommonDb getDatabase();
    /**
     * Despite its name, this returns the RedDotManager.
     */
    RedDotManager getSearchDao();
}
