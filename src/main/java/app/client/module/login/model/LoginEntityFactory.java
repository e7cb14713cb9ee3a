/*
 * Static builders that fill a LoginEntity for three sign-in types, each passing the creation time
 * first, the given LoginStatus and nulls or 0 for the positions its type doesn't use.
 */
package app.client.module.login.model;

import com.qcloud.cos.login.model.db.LoginEntity;

import app.login.model.LoginStatus;
import app.login.model.LoginType;

/**
 * Builds the LoginEntity row for each way of signing in; the creation time is the row's key.
 */
public class LoginEntityFactory {

    /**
     * Key sign-in: secretId is passed in both the fourth and sixth positions, and the expiry
     * position gets 0.
     */
    public static LoginEntity createWithKey(String secretId, String secretKey, LoginStatus state, long now) {
        return new LoginEntity(now, LoginType.AK_SKEY, state, secretId, null, secretId, secretKey,
                null, 0L, null, null, null, null, null, null, null, null);
    }

    public static LoginEntity createWithDetails(String uin, String sKey, String cookie, String clientId,
                                                String clientCode, String clientToken, String userOpenId,
                                                LoginStatus state, long now) {
        // Helper sign-in fills the fourth and tenth positions with the uin and the helper session
        // values after them, with no key pair.
        return new LoginEntity(now, LoginType.QCLOUD_HELPER, state, uin, null, null, null,
                null, 0L, uin, sKey, cookie, clientId, clientCode, clientToken, userOpenId, null);
    }

    public static LoginEntity createWithExpiry(String secretId, String secretKey, String secretToken,
                                               long secretExpire, String shareInfo, LoginStatus state, long now) {
        // Shared key sign-in is the key layout plus the session token, its expiry in place of 0,
        // and shareInfo in the last position.
        return new LoginEntity(now, LoginType.SHARE_AK_SKEY, state, secretId, null, secretId, secretKey,
                secretToken, secretExpire, null, null, null, null, null, null, null, shareInfo);
    }
}
