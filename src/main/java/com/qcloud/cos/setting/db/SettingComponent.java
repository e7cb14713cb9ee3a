/*
 * Declares the two objects the setting graph hands out: the setting database and an account
 * repository.
 */
package com.qcloud.cos.setting.db;

import com.qcloud.cos.setting.account.AccountInfoRepository;

import javax.inject.Singleton;

@Singleton
public interface SettingComponent {

    SettingDatabase getSettingDatabase();
    AccountInfoRepository getSettingRepository();
}
