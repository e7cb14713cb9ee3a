/*
 * Factory that supplies the LoginDao for the login component by asking a LoginModule for it. It
 * gets the LoginDatabase from the given provider on each get call. The static proxy method does
 * the module call and the null check, so get and other callers share one path.
 */
package app.login.di;

import com.qcloud.cos.login.model.db.LoginDao;
import com.qcloud.cos.login.model.db.LoginDatabase;

import javax.inject.Provider;

public final class AccountDaoFactory implements dagger.internal.Factory<LoginDao> {
  private final LoginModule module;

  private final Provider<LoginDatabase> dbProvider;

  public AccountDaoFactory(LoginModule module, Provider<LoginDatabase> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  @Override
  public LoginDao get() {
    return proxyProvideAccountDao(module, dbProvider.get());
  }

  public static AccountDaoFactory create(LoginModule module, Provider<LoginDatabase> dbProvider) {
    return new AccountDaoFactory(module, dbProvider);
  }

  /**
   * checkNotNull throws right here if the module returns null, so a null DAO never reaches
   * LoginManager.
   */
  public static LoginDao proxyProvideAccountDao(LoginModule instance, LoginDatabase db) {
    LoginDao dao = instance.provideAccountDao(db);
    dagger.internal.Preconditions.checkNotNull(dao);
    return dao;
  }
}
