/*
 * Answers the method calls that Flutter sends on each engine's base method channel. handleCall
 * picks the action by method name. getLoginAuth reads the current account and stored login and
 * replies with a JSON string of credentials, or with an UNAVAILABLE error. updateAuth passes its
 * string argument to the login manager, onLoginExpired calls the login manager's
 * onLoginExpired(true, false), and any other name is answered as not implemented.
 */
package com.qcloud.cos.client.ui.flutter;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import f.d.a.a.l.account.AccountInfo;
import f.d.a.a.l.account.CurrentAccount;

import app.login.di.LoginComponentHolder;

import app.cos.core.login.exception.AccountException;

import com.qcloud.cos.login.model.db.LoginEntity;

import com.tencent.qcloud.core.logger.QCloudLogger;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NativeMethodHandler {

    private static void handleGetLoginAuth(MethodChannel.Result result) {
        // Filled from two sources, the account LiveData and the stored login, then sent as one
        // org.json object string.
        Map<String, Object> userInfo = new HashMap<>(4);
        LiveData<AccountInfo> accountLiveData = CurrentAccount.getInstance().getAccountLiveData();
        // observeForever delivers the current value at once if the LiveData holds one, and
        // otherwise the first later value; the observer removes itself on that first call, so the
        // reply is built only once.
        accountLiveData.observeForever(new Observer<AccountInfo>() {
                    @Override
                    public void onChanged(AccountInfo account) {
                        accountLiveData.removeObserver(this);
                        // A null account leaves out userType and uin, but the login is still
                        // checked.
                        if(null != account){
                            // userType is the enum ordinal, so reordering the account type enum
                            // changes the number Dart receives.
                            userInfo.put("userType", account.getAccountType().ordinal());
                            userInfo.put("uin", account.getNickname());
                        }
                        boolean done = false;
                        try {
                            LoginEntity login = LoginComponentHolder.get().getLoginManager().getCurrentLogin();
                            if (login != null) {
                                // A login with no userOpenId is treated as key based and needs a
                                // secretId; a login with a userOpenId replies with its client
                                // token fields instead.
                                if(TextUtils.isEmpty(login.userOpenId)){
                                    if (!TextUtils.isEmpty(login.secretId)) {
                                        userInfo.put("secretId", login.secretId);
                                        userInfo.put("secretKey", login.secretKey);
                                        result.success(new JSONObject(userInfo).toString());
                                        done = true;

                                    } else{
                                        QCloudLogger.d("Flutter","NoValidLogin");
                                        result.error("UNAVAILABLE", "No valid login.", null);
                                        // Returns early so the fallback below does not send a
                                        // second error on the same result.
                                        return;
                                    }
                                } else {
                                    userInfo.put("clientToken", login.clientToken);
                                    userInfo.put("userOpenId", login.userOpenId);
                                    userInfo.put("clientId",login.clientId);
                                    result.success(new JSONObject(userInfo).toString());
                                    done = true;
                                }
                            }
                        } catch (AccountException e) {
                            e.printStackTrace();
                        }

                        // Reached when there is no current login or the lookup threw, so each path
                        // answers result once.
                        if (!done) {
                            QCloudLogger.w("Flutter","UserNotLogin");
                            result.error("UNAVAILABLE", "User Not Login.", null);
                        }
                    }
                }
        );
    }

    static final void handleCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("getLoginAuth")) {
            handleGetLoginAuth(result);
        } else if (call.method.equals("updateAuth")) {
            // The argument is cast to String, so Dart must send a string or null.
            String sKey = (String)call.arguments;
            LoginComponentHolder.get().getLoginManager().updateAuth(sKey, null);
        } else if (call.method.equals("onLoginExpired")) {
            LoginComponentHolder.get().getLoginManager().onLoginExpired(true, false);
        } else {
            result.notImplemented();
        }
    }

}
