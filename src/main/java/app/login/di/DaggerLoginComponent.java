/*
 * Builds the LoginComponent and wires its providers in dependency order: Context, then
 * LoginDatabase, then LoginDao, then LoginManager. Each later provider pulls from the one before
 * it.
 */
package app.login.di;

import android.content.Context;

import app.login2.LoginManager;
import app.login2.LoginManager_Factory;

import com.qcloud.cos.login.model.db.LoginDao;
import com.qcloud.cos.login.model.db.LoginDatabase;

public final class DaggerLoginComponent {

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private LoginModule loginModule;

    private Builder() {
    }

    /**
     * With no module set, a default LoginModule is created, so build always yields a working
     * component.
     */
    public LoginComponent build() {
      if (loginModule == null) {
        this.loginModule = new LoginModule();
      }
      return new app.login.di.DaggerLoginComponent.LoginComponentImpl(loginModule);
    }
  }

  private static final class LoginComponentImpl implements LoginComponent {
    private javax.inject.Provider<Context> contextProvider;

    private javax.inject.Provider<LoginDatabase> loginDatabaseProvider;

    private javax.inject.Provider<LoginDao> provideAccountDaoProvider;

    private javax.inject.Provider<LoginManager> loginManagerProvider;

    private LoginComponentImpl(LoginModule loginModuleParam) {

      initialize(loginModuleParam);
    }

    /**
     * Order matters: each create call takes a provider assigned on the line above. DoubleCheck
     * makes the database, DAO and manager providers compute once and hand back that same object
     * afterwards. So one component holds exactly one of each. The context provider is not wrapped,
     * so it asks the module again on each use.
     */
    private void initialize(final LoginModule loginModuleParam) {
      this.contextProvider = ContextFactory.create(loginModuleParam);
      this.loginDatabaseProvider = dagger.internal.DoubleCheck.provider(LoginDatabaseFactory.create(loginModuleParam, contextProvider));
      this.provideAccountDaoProvider = dagger.internal.DoubleCheck.provider(AccountDaoFactory.create(loginModuleParam, loginDatabaseProvider));
      this.loginManagerProvider = dagger.internal.DoubleCheck.provider(LoginManager_Factory.create(provideAccountDaoProvider));
    }

    @Override
    public LoginManager getLoginManager() {
      // Repeated calls return the same LoginManager because this provider is memoized.
      return loginManagerProvider.get();
    }

    @Override
    public LoginDao loginDao() {
      return provideAccountDaoProvider.get();
    }
  }
}
