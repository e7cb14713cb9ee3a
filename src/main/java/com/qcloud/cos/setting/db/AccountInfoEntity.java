/*
 * Holds one account row, with one public field per column of the AccountInfoEntity table. The
 * constructor takes ownerUin fourth, between uin and uinName, so callers must pass arguments in
 * that order and not in the field order.
 */
package com.qcloud.cos.setting.db;

public class AccountInfoEntity {

    public String loginId;
    public String appid;
    public String uin;
    public String uinName;
    public String ownerUinName;
    public String ownerUin;
    public int accountType;

    public AccountInfoEntity(String loginId, String appid, String uin, String ownerUin, String uinName, String ownerUinName ,int accountType) {
        this.loginId = loginId;
        this.appid = appid;
        this.uin = uin;
        this.uinName = uinName;
        this.ownerUinName = ownerUinName;
        this.accountType = accountType;
        this.ownerUin = ownerUin;
    }
}
