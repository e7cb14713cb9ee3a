package app.login.di;

import app.login2.LoginManager;

import javax.inject.Singleton;

/**
 * Exposes only LoginManager. Go through LoginComponentHolder to share a single component.
 */
@Singleton
public interface LoginComponent {

        LoginManager getLoginManager();
}
