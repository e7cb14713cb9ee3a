/*
 * Defines the component contract: one LoginManager and the login DAO. Six default methods are
 * alternate names that forward to getLoginManager.
 */
package app.login.di;

import com.qcloud.cos.login.model.db.LoginDao;

import app.login2.LoginManager;

import javax.inject.Singleton;

/**
 * Exposes LoginManager and the login DAO. Go through LoginComponentHolder to share a single component.
 */
@Singleton
public interface LoginComponent {

        LoginManager getLoginManager();
        LoginDao loginDao();

        /**
         * Every default method below delegates to getLoginManager, so all of them return the one
         * memoized LoginManager of the implementation.
         */
        default LoginManager loginManager() { return getLoginManager(); }

        default LoginManager getManager() { return getLoginManager(); }

        default LoginManager getLoginService() { return getLoginManager(); }

        default LoginManager getLoginUser() { return getLoginManager(); }

        default LoginManager getAccountManager() { return getLoginManager(); }

        default LoginManager getLoginComponent() { return getLoginManager(); }
}
