package app.login.di;

import android.content.Context;

import app.login2.LoginManager;
import app.login2.LoginManager_Factory;

import com.qcloud.cos.login.model.db.LoginDao;
import com.qcloud.cos.login.model.db.LoginDatabase;

/**
 * Builds the login graph as context, then database, then DAO, then LoginManager.
 */
public final class DaggerLoginComponent {

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private LoginModule loginModule;

    private Builder() {
    }

    public LoginComponent build() {
      // The builder has no setter, so the default LoginModule is always the one used.
      if (loginModule == null) {
        this.loginModule = new LoginModule();
      }
      return new app.login.di.DaggerLoginComponent.LoginComponentImpl(loginModule);
    }
  }

  private static final class LoginComponentImpl implements LoginComponent {
    private g.a.c_2<Context> contextProvider;

    private g.a.c_2<LoginDatabase> loginDatabaseProvider;

    private g.a.c_2<LoginDao> provideAccountDaoProvider;

    private g.a.c_2<LoginManager> loginManagerProvider;

    private LoginComponentImpl(LoginModule loginModuleParam) {

      initialize(loginModuleParam);
    }

    /**
     * Order matters here: each factory takes the provider assigned just above it, so reordering
     * these lines would pass a null provider.
     */
    private void initialize(final LoginModule loginModuleParam) {
      this.contextProvider = ContextFactory.create(loginModuleParam);
      this.loginDatabaseProvider = g.a.a.b(LoginDatabaseFactory.create(loginModuleParam, contextProvider));
      this.provideAccountDaoProvider = g.a.a.b(AccountDaoFactory.create(loginModuleParam, loginDatabaseProvider));
      this.loginManagerProvider = g.a.a.b(LoginManager_Factory.create(provideAccountDaoProvider));
    }

    @Override
    public LoginManager getLoginManager() {
      return loginManagerProvider.get();
    }
  }
}
