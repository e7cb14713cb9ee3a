/*
 * Tracks the active login in memory and keeps it in step with the LoginDao. Login, logout and
 * credential changes update currentAccount right away. Persistence is pushed onto the disk
 * executor, except in saveShareCredentials and some logout paths, which write on the caller's
 * thread. After each DAO change, the single ChangeListener is told at once. LoginListeners get
 * loginIn or loginOut posted to the main thread. Logging out also clears WebView cookies and
 * routes the user to the login screen.
 */
package app.login2;

import android.os.Build;
import android.webkit.CookieSyncManager;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.ExecutorProvider;
import com.qcloud.cos.base.ui.launch.LaunchState;
import com.qcloud.cos.base.ui.util.ExceptionUtils;
import com.qcloud.cos.login.model.db.LoginDao;
import com.qcloud.cos.login.model.db.LoginEntity;
import com.tencent.qcloud.router.core.QRouter;

import app.cos.core.login.exception.AccountException;
import app.client.module.login.model.LoginEntityFactory;
import app.login.model.LoginStatus;
import app.login.model.LoginType;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LoginManager {

    private ExecutorProvider executors;
    private LoginDao accountDao;

    /**
     * The in-memory source of truth for isLoggedIn. It is set before the matching disk write runs,
     * so state reads see a change at once.
     */
    private LoginEntity currentAccount;

    /**
     * A concurrent queue so listeners can be added or removed while a main-thread notification is
     * iterating it.
     */
    private ConcurrentLinkedQueue<LoginListener> listeners;
    /**
     * There is only one change listener: addChangeListener replaces it, and null silences it.
     */
    private ChangeListener listener;

    @Inject
    public LoginManager(LoginDao accountDao) {
        this.accountDao = accountDao;
        this.executors = CosApplication.getInstance().getExecutors();
        this.listeners = new ConcurrentLinkedQueue<LoginListener>();
    }

    /**
     * Finishes every activity before routing to the login screen, so the back stack holds no
     * logged-in screens.
     */
    private void navigateToLogin(boolean showMessage, boolean isUnValid) {
        CosApplication.getInstance().finishAllActivities();
        if (showMessage) {
            CosApplication.getInstance().showToastText(isUnValid ? "登录态失效，请重新登录" : "请先登录");
        }
        QRouter.getInstance().build("/login/main").navigation();
    }

    private void notifyChange() {
        if (listener == null) return;
        listener.onChange();
    }

    private void logoutAccountAsync(LoginEntity account, boolean unAvailable) {
        // The lambda captures the account given here, because logout nulls currentAccount before
        // this task runs.
        executors.getDiskExecutor().execute(() -> logoutAccount(unAvailable, account));
    }

    private void updateAccountAsync(LoginEntity account) {
        executors.getDiskExecutor().execute(() -> updateAccount(account));
    }

    private void notifyLoginOutAsync() {
        CosApplication.getInstance().getExecutors().mainThread().execute(() -> notifyLoginOut());
    }

    /**
     * WebView cookies are dropped so web sessions do not outlive the account. API 22 and above
     * persist the change with flush; older versions use CookieSyncManager.sync.
     */
    private void clearCookies() {
        try {
            CookieSyncManager.createInstance(CosApplication.getInstance().getContext());
            android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                android.webkit.CookieManager.getInstance().flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }
        } catch (Throwable throwable) {
            // Failures are swallowed unless ExceptionUtils says to rethrow, so a cookie error
            // never stops a logout.
            if (!ExceptionUtils.shouldRethrow(throwable)) {
                return;
            }
            throw throwable;
        }
    }


    private void logoutAccount(boolean unAvailable, LoginEntity account) {
        clearCookies();
        if (unAvailable) {
            accountDao.markUnavailable(account);
        }
        notifyChange();
        notifyLoginOutAsync();
    }

    /**
     * Runs on the disk executor: save first, then the change callback on this thread, then loginIn
     * posted to the main thread.
     */
    private void updateAccount(LoginEntity account) {
        accountDao.saveLogin(account);
        notifyChange();
        notifyLogin(account);
    }


    private void notifyLoginIn(LoginEntity account) {
        for (LoginListener listener : listeners) {
            listener.loginIn(account);
        }
    }

    private void notifyLoginOut() {
        for (LoginListener listener : listeners) {
            listener.loginOut();
        }
    }

    /**
     * Synchronized with saveShareCredentials so the two cannot interleave their
     * replace-the-account steps. Any current account is marked expired and announced as logged
     * out. Then whatever findLogin(true) returns becomes current and is announced as logged in. If
     * it returns null, the user is left logged out.
     */
    private synchronized void refreshAccount() {
        if (currentAccount != null) {
            clearCookies();
            accountDao.markExpired(currentAccount);
            notifyChange();
            notifyLoginOutAsync();
            currentAccount = null;
        }
        currentAccount = accountDao.findLogin(true);
        if (currentAccount != null) {
            notifyChange();
            notifyLogin(currentAccount);
        }
    }

    /**
     * Uses currentAccount as it stands when the disk task runs, not when updateCredentials queued
     * it.
     */
    private void saveCredentials(String token, String id) {
        accountDao.updateOpenIds(currentAccount, token, id);
    }

    /**
     * With markExpire true the account is marked expired; with false it is marked unavailable. Either way,
     * cookies are cleared and loginOut is sent.
     */
    public void logout(boolean showMessage, boolean markExpire) {
        // With markExpire true the expiry is written right away on this thread and the async task
        // skips markUnavailable. With false the async task does the markUnavailable write. Nulling
        // currentAccount here makes isLoggedIn false before any disk work finishes.
        if (currentAccount != null) {
            if (markExpire) {
                accountDao.markExpired(currentAccount);
            }
            logoutAccountAsync(currentAccount, !markExpire);
            currentAccount = null;
        }
        // Logout also resets the privacy notice flag, so it has to be accepted again.
        LaunchState.getInstance().setPrivacyNoticeAccepted(false);
        navigateToLogin(showMessage, false);
    }

    public void loginWithKey(String accessKey, String secretKey) {
        long now = System.currentTimeMillis();
        // The new account is AVAILABLE and current at once, so isLoggedIn is true even before
        // saveLogin finishes on the disk executor.
        currentAccount = LoginEntityFactory.createWithKey(accessKey, secretKey, LoginStatus.AVAILABLE, now);
        updateAccountAsync(currentAccount);
    }

    public void loginWithDetails(String uin, String sKey, String cookie, String clientId, String clientCode, String clientToken, String userOpenId) {
        long now = System.currentTimeMillis();
        currentAccount = LoginEntityFactory.createWithDetails(uin, sKey, cookie, clientId, clientCode, clientToken, userOpenId, LoginStatus.AVAILABLE, now);
        updateAccountAsync(currentAccount);
    }

    /**
     * Runs all DAO work on the caller's thread. The old account is marked unavailable here,
     * whereas refreshAccount marks it expired. The share account then becomes current and is
     * announced.
     */
    public synchronized void saveShareCredentials(String secretId, String secretKey, String secretToken, long expiredTime, String shareInfo) {
        if (currentAccount != null) {
            clearCookies();
            accountDao.markUnavailable(currentAccount);
            notifyChange();
            notifyLoginOutAsync();
            currentAccount = null;
        }
        long now = System.currentTimeMillis();
        currentAccount = LoginEntityFactory.createWithExpiry(secretId, secretKey, secretToken, expiredTime, shareInfo, LoginStatus.AVAILABLE, now);
        accountDao.saveLogin(currentAccount);
        notifyChange();
        notifyLogin(currentAccount);
    }

    public void removeLoginListener(LoginListener listener) {
        listeners.remove(listener);
    }

    public void addChangeListener(ChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Despite the name, this queues refreshAccount: the share account is expired and a stored
     * login is reloaded.
     */
    public void clearShareCredentials() {
        executors.getDiskExecutor().execute(()-> refreshAccount());
    }

    public void updateCredentials(String token, String id) {
        // Without an account the update is dropped and no task is queued.
        if (currentAccount == null) {
            return;
        }
        executors.getDiskExecutor().execute(() -> saveCredentials(token, id));
    }

    public void addLoginListener(LoginListener listener) {
        listeners.add(listener);
    }

    public void notifyLogin(LoginEntity account) {
        CosApplication.getInstance().getExecutors().mainThread().execute(() -> notifyLoginIn(account));
    }

    /**
     * Re-announces the current login to LoginListeners, for example to ones registered after
     * login. It does nothing while logged out.
     */
    public void onAccountReady() {
        if (isLoggedIn()) {
            notifyLogin(currentAccount);
        }
    }

    /**
     * Throws for both no account and an account whose state is not AVAILABLE, so the returned
     * entity is always a usable login.
     */
    public synchronized LoginEntity requireAccount() throws AccountException {
        if (!isLoggedIn()) {
            throw new AccountException();
        }
        return currentAccount;
    }

    public LoginEntity getCurrentLogin() throws AccountException {
        return requireAccount();
    }

    public LoginEntity getCurrentAccount() throws AccountException {
        return requireAccount();
    }

    public LoginEntity getLoginEntity() throws AccountException {
        return requireAccount();
    }

    public LoginEntity getAkSkeyAccount() {
        return accountDao.findLoginByType(LoginType.AK_SKEY);
    }

    public String getUserId() {
        return getUserName();
    }

    /**
     * No account gives "tourist". Accounts of type AK_SKEY, QCLOUD_HELPER or EMAIL give their
     * name. Any other type gives "unknown".
     */
    public synchronized String getUserName() {
        String userName = "unknown";
        if (currentAccount == null) {
            return "tourist";
        }
        if (currentAccount.type == LoginType.AK_SKEY) {
            return currentAccount.name;
        }
        if (currentAccount.type == LoginType.QCLOUD_HELPER) {
            return currentAccount.name;
        }
        if (currentAccount.type == LoginType.EMAIL) {
            return currentAccount.name;
        }
        return userName;
    }

    /**
     * Queries the DAO synchronously and returns isLoggedIn. A stored share login is not resumed:
     * when getFirstLogin yields SHARE_AK_SKEY, findLogin(false) replaces it, which may be null.
     */
    public boolean init() {
        currentAccount = accountDao.getFirstLogin();
        if (currentAccount != null && currentAccount.type == LoginType.SHARE_AK_SKEY) {
            currentAccount = accountDao.findLogin(false);
        }
        return isLoggedIn();
    }

    /**
     * True for any stored account, even one that is not AVAILABLE; isLoggedIn also checks the
     * state.
     */
    public synchronized boolean hasAccount() {
        return currentAccount != null;
    }

    public synchronized boolean isLoggedIn() {
        return currentAccount != null && currentAccount.state == LoginStatus.AVAILABLE;
    }

    /**
     * Equals logout(false, false): no toast, and the account is marked unavailable rather than
     * expired.
     */
    public void logoutQuietly() {
        logout(false, false);
    }

    public void logout() {
        logoutQuietly();
    }

    public void clearLogin() {
        logoutQuietly();
    }

    public void onLoginExpired(boolean showMessage, boolean markExpire) {
        logout(showMessage, markExpire);
    }

    public void updateAuth(String token, String id) {
        updateCredentials(token, id);
    }

    public void initAccount(String secretId, String secretKey) {
        loginWithKey(secretId, secretKey);
    }

    public interface LoginListener {
        void loginIn(LoginEntity account);
        void loginOut();
    }

    public interface ChangeListener {
        void onChange();
    }
}
