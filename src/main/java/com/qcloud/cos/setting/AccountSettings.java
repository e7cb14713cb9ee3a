/*
 * Holds the account's appId, uin and ownerUin, filled either by updateFrom from an account-info
 * result or by reading a Parcel, and carries them between screens as a Parcelable. The other
 * getters each delegate to the global settings or account manager through ComponentHolder at call
 * time, so their answers can change without this object changing. isOwner compares the two stored
 * uins, so it needs one of the two fillers to have run first.
 */
package com.qcloud.cos.setting;

import android.os.Parcel;
import android.os.Parcelable;

import com.qcloud.cos.base.coslib.api.cloudAPI.model.AccountInfoResult;

import app.bucket.ComponentHolder;

/**
 * A parcelable snapshot of appId, uin and ownerUin. The download folder and the toggle values are
 * read live from the stored settings on each call, never parceled.
 */
public class AccountSettings implements Parcelable {

    private String appId;
    private String uin;
    private String ownerUin;

    public AccountSettings() {

    }

    public String getAppId() {
        return appId;
    }

    public String getToken() {
        return ComponentHolder.getInstance().getSettings().getDownloadFolder();
    }

    public String getOwnerUin() {
        return ownerUin;
    }

    public String getUin() {
        return uin;
    }

    public boolean isCosEnabled() {
        return ComponentHolder.getInstance().getSettings().isDomainSwitch();
    }

    public boolean isCamEnabled() {
        return ComponentHolder.getInstance().getSettings().isDownloadOnlyWifi();
    }

    public boolean isCloudEnabled() {
        return ComponentHolder.getInstance().getSettings().isImagePreview();
    }

    /**
     * Requires uin to be non-null; with uin "1" and ownerUin "1" it returns true, and with
     * ownerUin "2" it returns false.
     */
    public boolean isOwner() {
        return uin.equals(ownerUin);
    }

    public boolean isNotLocked() {
        return ComponentHolder.getInstance().getAccountManager().isLoggedIn();
    }

    public void updateFrom(AccountInfoResult result) {
        appId = result.appid;
        uin = result.uin;
        ownerUin = result.ownerUin;
    }

    public static final Creator<AccountSettings> CREATOR = new Creator<AccountSettings>() {
        @Override
        public AccountSettings createFromParcel(Parcel source) {
            return new AccountSettings(source);
        }

        @Override
        public AccountSettings[] newArray(int size) {
            return new AccountSettings[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor; swapping two lines
        // here would silently swap the values after unparceling.
        dest.writeString(appId);
        dest.writeString(uin);
        dest.writeString(ownerUin);
    }

    protected AccountSettings(Parcel source) {
        appId = source.readString();
        uin = source.readString();
        ownerUin = source.readString();
    }
}
