package com.qcloud.cos.base.coslib.db;

import androidx.room.RoomDatabase;

import com.qcloud.cos.base.coslib.db.dao.BucketConfigDao;
import com.qcloud.cos.base.coslib.db.dao.PathAndBucketDao;
import com.qcloud.cos.base.coslib.db.dao.RecordDao;
import com.qcloud.cos.base.coslib.db.dao.SearchObjectDao;
import com.qcloud.cos.base.coslib.db.dao.ObjectDao;
import com.qcloud.cos.base.coslib.db.dao.TransferDao;

/**
 * Getter names do not follow the DAO type they return, so choose a getter by its return type.
 */
public abstract class COSBrowserDatabase extends RoomDatabase {

    public abstract BucketConfigDao getFileDao();
    public abstract PathAndBucketDao getTransferDao();
    public abstract ObjectDao getObjectDao();
    public abstract RecordDao getTaskDao();
    public abstract SearchObjectDao getConfigDao();
    public abstract TransferDao getBucketDao();
}
