/*
 * Maps each login key type to its CredentialSource: cookie keys to CookieCredentialSource, secret
 * keys to SecretKeyCredentialSource and OAuth keys to OAuthCredentialSource. Each call builds a
 * new source.
 */
package cos.login.credential.source;

import cos.login.credential.model.CookieLoginKey;
import cos.login.credential.model.OAuthKey;
import cos.login.credential.model.SecretKeyEntity;

public class CredentialSourceFactory {
    public static CredentialSource ofCookieKey(CookieLoginKey cookieLoginKey) {
        return new CookieCredentialSource(cookieLoginKey);
    }
    public static CredentialSource ofSecretKey(SecretKeyEntity secretKeyEntity) {
        return new SecretKeyCredentialSource(secretKeyEntity);
    }

    public static CredentialSource ofOAuthKey(OAuthKey oAuthKey) {
        return new OAuthCredentialSource(oAuthKey);
    }
}
