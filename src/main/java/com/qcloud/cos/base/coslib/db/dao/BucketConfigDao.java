/*
 * Declares the read, observe and insert operations for bucket configuration rows, looked up by a
 * userId string; BucketConfigDaoImpl supplies the SQL.
 */
package com.qcloud.cos.base.coslib.db.dao;

import androidx.lifecycle.LiveData;

import com.qcloud.cos.base.coslib.db.bucketconfig.BucketConfigEntity;

import java.util.List;

/**
 * 存放桶的域名配置信息。
 */
public abstract class BucketConfigDao {
    public abstract List<BucketConfigEntity> findByUserId(String uin);

    public abstract LiveData<List<BucketConfigEntity>> observeByUserId(String uin);

    public abstract void insert(BucketConfigEntity configEntity);
}
