/*
 * Base for console requests that act as the current login. sendRequest takes the account from the
 * login manager and accepts it only when it is available with uin and sKey set. It sends both in a
 * Cookie header, adds an mc_gtk query derived from sKey, and runs the request synchronously on the
 * default HTTP client. jsonRequest parses the string body into a JSONObject, and subclasses build
 * execute on these helpers.
 */
package com.qcloud.cos.base.coslib.api.consoleAPI;

import com.qcloud.cos.login.model.db.LoginEntity;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.http.HttpRequest;
import com.tencent.qcloud.core.http.HttpResult;
import com.tencent.qcloud.core.http.QCloudHttpClient;

import app.login2.LoginManager;
import app.login.di.LoginComponentHolder;
import app.cos.core.login.exception.AccountException;
import app.login.model.LoginStatus;

import org.json.JSONObject;

public abstract class ConsoleAPIRequest<T> {
    public abstract T execute() throws Exception;

    // 由 skey 计算 mc_gtk 校验值 (hash = hash * 33 + c, 初值 5381)
    protected int getCRSFCode(String skey) {
        int len = skey.length();
        char[] skeyCharList = new char[len];
        skey.getChars(0, len, skeyCharList, 0);
        int hash = 5381;
        for (char c : skeyCharList) {
            hash += (hash << 5) + c;
        }
        // The int wraps freely in the loop, and the mask clears the sign bit so the code is never
        // negative; "a" gives 5381*33+97 = 177670, and an empty skey gives 5381.
        return hash & 0x7FFFFFFF;
    }

    protected JSONObject jsonRequest(HttpRequest.Builder<String> builder) throws Exception {
        String result = sendRequest(builder);
        // A null body yields an empty JSONObject instead of a parse error.
        return result != null ? new JSONObject(result) : new JSONObject();
    }

    protected <T> T sendRequest(HttpRequest.Builder<T> builder) throws Exception {

        LoginManager loginManager = LoginComponentHolder.get().getManager();
        LoginEntity account = null;
        try {
            account = loginManager.requireAccount();
            // 判断账号是否可用
            if (account.state != LoginStatus.AVAILABLE
                    || account.uin == null || account.sKey == null) {
                account = null;
            }
        } catch (AccountException e) {
            e.printStackTrace();
            throw e;
        }

        // Without an account, no Cookie header or mc_gtk can be built, so the request is refused
        // before any network call.
        if (account == null) {
            throw new AccountException("user not login");
        }

        // The cookie and the mc_gtk query both come from the same account.sKey, so the two values
        // always match.
        HttpRequest<T> request = builder.addHeader("Cookie", String.format("uin=%s; skey=%s", account.uin, account.sKey))
                .query("mc_gtk", Integer.toString(getCRSFCode(account.sKey)))
                .build();

        try {
            HttpResult<T> result = QCloudHttpClient.getDefault().resolveRequest(request).executeNow();

            // Success returns the parsed content; any other status becomes a
            // QCloudServiceException carrying the HTTP code and message.
            if (result.isSuccessful()) {
                return result.content();
            } else {
                QCloudServiceException exception = new QCloudServiceException(result.message());
                exception.setStatusCode(result.code());
                exception.setErrorMessage(result.message());

                throw exception;
            }
        } catch (QCloudClientException | QCloudServiceException e) {
            e.printStackTrace();
            // Logged, then rethrown unchanged to the caller.
            throw e;
        }
    }
}
