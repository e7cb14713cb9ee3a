/*
 * Turns the stored login account into session credentials for the cloud SDK, and can trade those
 * for narrower temporary ones. fetchCredentials asks LoginManager for the account, picks a
 * CredentialSource from the account's type and state, and calls it. getSessionCredentials feeds
 * that result into a one-shot provider for a CloudAPIService STS request. Account and login
 * failures surface as QCloudClientException with the message "INVALID LOGIN" or "LACK LOGIN", and
 * some of them log the user out on the way.
 */
package cos.login.credential;

import android.text.TextUtils;

import com.qcloud.cos.base.coslib.api.cloudAPI.CloudAPIService;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetStsRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetStsResult;
import com.qcloud.cos.base.ui.log.LogHelper;
import com.qcloud.cos.login.model.db.LoginEntity;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;

import app.login.di.LoginComponentHolder;
import app.login2.LoginManager;
import app.cos.core.login.exception.AccountException;
import app.login.model.LoginStatus;
import app.login.model.LoginType;
import cos.login.credential.model.CookieLoginKey;
import cos.login.credential.model.OAuthKey;
import cos.login.credential.model.SecretKeyEntity;
import cos.login.credential.source.CredentialSource;
import cos.login.credential.source.CredentialSourceFactory;
import cos.login.credential.source.NeedLoginException;

import javax.inject.Inject;

public class LoginCredentialProvider {

    /**
     * Looked up once from LoginComponentHolder at construction, and every call on this instance
     * shares it.
     */
    private LoginManager loginManager;


    @Inject
    public LoginCredentialProvider() {
        loginManager = LoginComponentHolder.get().getLoginManager();
    }

    /**
     * Steps run in order: resolve the account, choose a source, then fetch. The source is rebuilt
     * on every call, so a change of account takes effect on the next fetch.
     */
    public SessionQCloudCredentials fetchCredentials() throws QCloudClientException {
        LoginEntity entity = null;
        LogHelper.info(this, "fetching a new credential");


        try {
            entity = loginManager.requireAccount();
        } catch (AccountException e) {
            e.printStackTrace();
            LogHelper.warn(this, "get current login entity failed!");

            // Read before logoutQuietly so the message tells whether an account existed: "INVALID
            // LOGIN" if one did, "LACK LOGIN" if not.
            boolean hasAccount = loginManager.hasAccount();
            loginManager.logoutQuietly();
            throw new QCloudClientException(hasAccount ? "INVALID LOGIN" : "LACK LOGIN");
        }
        LoginType type = entity.type;
        CredentialSource credentialSource = null;
        // Only accounts in AVAILABLE state get a source. AK_SKEY yields a key entity with a
        // one-hour expiry, while SHARE_AK_SKEY carries the stored token and expiry.
        if (type == LoginType.AK_SKEY && entity.state == LoginStatus.AVAILABLE) {
            credentialSource = CredentialSourceFactory.ofSecretKey(new SecretKeyEntity(entity.secretId, entity.secretKey));
        } else if (type == LoginType.SHARE_AK_SKEY && entity.state == LoginStatus.AVAILABLE) {
            credentialSource = CredentialSourceFactory.ofSecretKey(new SecretKeyEntity(entity.secretId, entity.secretKey, entity.secretToken, entity.secretExpire));

        } else if (type == LoginType.QCLOUD_HELPER && entity.state == LoginStatus.AVAILABLE) {
            // TextUtils.isEmpty is true for null or "", so helper accounts without a client token
            // use the cookie source instead of OAuth.
            if (TextUtils.isEmpty(entity.clientToken)) {
                credentialSource = CredentialSourceFactory.ofCookieKey(new CookieLoginKey(entity.uin, entity.sKey, entity.cookie));

            } else {
                credentialSource = CredentialSourceFactory.ofOAuthKey(new OAuthKey(entity.clientId, entity.userOpenId, entity.clientToken, entity.timestamp));
            }
        }

        // Reached for any other login type or any state other than AVAILABLE.
        if (credentialSource == null) {
            throw new QCloudClientException("LACK LOGIN");
        }

        SessionQCloudCredentials credentials = null;
        try {
            credentials = credentialSource.getCredentials();
        } catch (NeedLoginException e) {
            e.printStackTrace();

            LogHelper.warn(this, "fetch credential from login entity failed, the reason is %s", e.getMessage());


            // Only errors flagged as needing login end the session. Others, such as sending
            // failures, are rethrown unchanged and leave the account in place.
            if (e.isNeedLogin()) {

                loginManager.logout(true, false);

                throw new QCloudClientException("INVALID LOGIN");
            }

            throw e;
        }
        LogHelper.info(this, "fetched a new credential");
        return credentials;
    }

    /**
     * A duration of -1 tells the three-argument overload to build the request without an explicit
     * duration.
     */
    public SessionQCloudCredentials getSessionCredentials(String region, String policy) throws QCloudClientException {
        return getSessionCredentials(region, policy, -1);
    }

    public SessionQCloudCredentials getSessionCredentials(String region, String policy, int duration) throws QCloudClientException {

        SessionQCloudCredentials credentials = fetchCredentials();
        // The provider hands back the same already-fetched credentials on every call, so the STS
        // request is signed with the account's own keys.
        CloudAPIService cloudService = new CloudAPIService(new BasicLifecycleCredentialProvider() {
            @Override
            protected QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException {
                return credentials;
            }
        });

        GetStsRequest getStsRequest = duration == -1 ? new GetStsRequest(region, policy) :
                new GetStsRequest(region, policy, duration);

        try {
            GetStsResult getStsResult = cloudService.getSts(getStsRequest);

            // The temporary keys and the response's expiry become the returned credentials. An STS
            // service error is reported only as a generic client exception.
            GetStsResult.Credentials tmpCredentials = getStsResult.response.credentials;

            return new SessionQCloudCredentials(tmpCredentials.tmpSecretId,
                    tmpCredentials.tmpSecretKey,
                    tmpCredentials.token,
                    getStsResult.response.expiredTime);

        } catch (QCloudServiceException e) {
            e.printStackTrace();
            throw new QCloudClientException("fetch temp credential failed");
        }
    }

    public void addLoginListener(LoginManager.ChangeListener listener) {
        loginManager.addChangeListener(listener);
    }
}
