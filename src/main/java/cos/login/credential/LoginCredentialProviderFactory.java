/*
 * Dagger factory that builds a fresh LoginCredentialProvider on each get(). The factory itself is
 * a single shared instance, created lazily through InstanceHolder.
 */
package cos.login.credential;

import dagger.internal.Factory;

public final class LoginCredentialProviderFactory implements Factory {

  public static LoginCredentialProviderFactory getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static LoginCredentialProvider create() {
    return new LoginCredentialProvider();
  }

  @Override
  public LoginCredentialProvider get() {
    return create();
  }

  private static final class InstanceHolder {

    private static final LoginCredentialProviderFactory INSTANCE = new LoginCredentialProviderFactory();
  }
}
