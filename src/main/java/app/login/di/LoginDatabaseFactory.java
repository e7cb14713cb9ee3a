/*
 * Factory that builds the LoginDatabase through the LoginModule from a Context supplied by its
 * provider, and rejects a null result.
 */
package app.login.di;

import android.content.Context;

import com.qcloud.cos.login.model.db.LoginDatabase;

import javax.inject.Provider;

public final class LoginDatabaseFactory implements dagger.internal.Factory<LoginDatabase> {
  private final LoginModule module;

  private final Provider<Context> contextProvider;

  public LoginDatabaseFactory(LoginModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public LoginDatabase get() {
    // Each call here asks the module again. Single-instance behaviour comes from the DoubleCheck
    // wrapper in DaggerLoginComponent, not from this class.
    return proxyProvideDatabase(module, contextProvider.get());
  }

  public static LoginDatabaseFactory create(LoginModule module,
      Provider<Context> contextProvider) {
    return new LoginDatabaseFactory(module, contextProvider);
  }

  /**
   * Static so the same build-and-check step can run without a factory instance.
   */
  public static LoginDatabase proxyProvideDatabase(LoginModule instance, Context context) {
    LoginDatabase database = instance.provideDatabase(context);
    dagger.internal.Preconditions.checkNotNull(database);
    return database;
  }
}
