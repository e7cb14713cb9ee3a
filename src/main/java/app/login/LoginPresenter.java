/*
 * Actions a login screen can ask for: verify a permanent key, log in with a cookie string, open
 * the WeChat mini program, or save account details.
 */
package app.login;

import android.content.Context;

import com.qcloud.cos.base.ui.presenter.BasePresenter;

public interface LoginPresenter extends BasePresenter {
    void verifyKey(String secretId, String secretKey);
    void loginWithCredentials(String uin, String skey, String cookie);
    void launchMiniProgram(Context context);
    void saveAccount(String uin, String skey, String cookie, String clientId, String clientCode, String clientToken, String userOpenId);
}
