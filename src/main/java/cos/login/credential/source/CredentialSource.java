/*
 * Common contract for turning one kind of stored login into session credentials.
 */
package cos.login.credential.source;

import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

public interface CredentialSource {
    SessionQCloudCredentials getCredentials() throws NeedLoginException;
}
