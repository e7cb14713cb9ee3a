/*
 * Abstract Room database that exposes one accessor for each of six data access objects, covering
 * bucket configs, path-and-bucket data, transfers, records, searched objects and objects.
 */
package com.qcloud.cos.base.coslib.db;

import androidx.room.RoomDatabase;

import com.qcloud.cos.base.coslib.db.dao.BucketConfigDao;
import com.qcloud.cos.base.coslib.db.dao.PathAndBucketDao;
import com.qcloud.cos.base.coslib.db.dao.RecordDao;
import com.qcloud.cos.base.coslib.db.dao.SearchObjectDao;
import com.qcloud.cos.base.coslib.db.dao.ObjectDao;
import com.qcloud.cos.base.coslib.db.dao.TransferDao;

public abstract class COSBrowserDatabase extends RoomDatabase {

    public abstract BucketConfigDao bucketConfigDao();
    public abstract PathAndBucketDao taskDao();
    public abstract TransferDao transferDao();
    public abstract RecordDao getTaskDao();
    public abstract SearchObjectDao searchObjectDao();
    public abstract ObjectDao getBucketDao();
}
