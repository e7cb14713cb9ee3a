/*
 * Factory that makes a new LoginManager from the LoginDao its provider yields.
 * DaggerLoginComponent wraps it in DoubleCheck, which limits it to one instance per component.
 */
package app.login2;

import com.qcloud.cos.login.model.db.LoginDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginManager_Factory implements Factory<LoginManager> {
  private final Provider<LoginDao> accountProvider;

  public LoginManager_Factory(Provider<LoginDao> accountProvider) {
    this.accountProvider = accountProvider;
  }

  @Override
  public LoginManager get() {
    return newInstance(accountProvider.get());
  }

  public static LoginManager_Factory create(Provider<LoginDao> accountProvider) {
    return new LoginManager_Factory(accountProvider);
  }

  /**
   * Static so a LoginManager can be built straight from a DAO without a provider.
   */
  public static LoginManager newInstance(LoginDao account) {
    return new LoginManager(account);
  }
}
