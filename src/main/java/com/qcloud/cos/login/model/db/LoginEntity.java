/*
 * Room entity holding the credential and session fields of every sign-in type in one row. The
 * fields are public, so Room and callers read and write them directly. The constructor has no
 * updateTimestamp parameter and copies the creation timestamp into it, so a new row starts with
 * both equal.
 */
package com.qcloud.cos.login.model.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import app.login.model.LoginStatus;
import app.login.model.LoginType;

/**
 * One signed-in account, a row of the LoginEntity table.
 */
@Entity
public class LoginEntity {

    /**
     * The creation timestamp doubles as the primary key, so two rows created in the same
     * millisecond share a key.
     */
    @PrimaryKey
    public long timestamp;

    public LoginType type;

    public LoginStatus state;

    public String name;

    public String password;

    public String secretId;

    public String secretKey;

    public String secretToken;

    public long secretExpire;

    public String uin;

    public String sKey;

    public String cookie;

    public String clientId;

    public String clientCode;

    public String clientToken;

    public String userOpenId;

    public String shareInfo;

    public long updateTimestamp;

    public LoginEntity(long timestamp, LoginType type, LoginStatus state, String name, String password,
                       String secretId, String secretKey, String secretToken, long secretExpire,
                       String uin, String sKey, String cookie, String clientId, String clientCode,
                       String clientToken, String userOpenId, String shareInfo) {
        this.timestamp = timestamp;
        this.type = type;
        this.state = state;
        this.name = name;
        this.password = password;
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.secretToken = secretToken;
        this.secretExpire = secretExpire;
        this.uin = uin;
        this.sKey = sKey;
        this.cookie = cookie;
        this.clientId = clientId;
        this.clientCode = clientCode;
        this.clientToken = clientToken;
        this.userOpenId = userOpenId;
        this.shareInfo = shareInfo;
        this.updateTimestamp = timestamp;
    }
}
