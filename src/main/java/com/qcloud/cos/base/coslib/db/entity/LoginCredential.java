/*
 * Holds three login strings; isValid requires only uin and sKey to be non-empty, so an empty psKey
 * still counts as valid.
 */
package com.qcloud.cos.base.coslib.db.entity;

import android.text.TextUtils;

public class LoginCredential {
    public String uin;
    public String sKey;
    public String psKey;

    public LoginCredential(String uin, String sKey, String psKey) {
        this.uin = uin;
        this.sKey = sKey;
        this.psKey = psKey;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(uin) && !TextUtils.isEmpty(sKey);
    }

    @Override
    public String toString() {
        return String.format("[uin : %s, sKey : %s, psKey]", uin, sKey, psKey);
    }
}
