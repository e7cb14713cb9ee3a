/*
 * Declares the account table operations: an insert, and a lookup by login id returned as LiveData.
 */
package com.qcloud.cos.setting.db;

import androidx.lifecycle.LiveData;

public abstract class AccountInfoDao {

    public abstract void insert(AccountInfoEntity entity);

    public abstract LiveData<AccountInfoEntity> findByLoginId(String loginId);
}
