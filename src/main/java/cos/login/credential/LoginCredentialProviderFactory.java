package cos.login.credential;

import g.a.c_2;

/**
 * get builds a new provider on every call; only the factory itself is a singleton, created by the
 * holder class on first getInstance.
 */
public final class LoginCredentialProviderFactory implements c_2 {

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
