/*
 * Builds session credentials straight from stored keys with no network call, so it cannot throw
 * NeedLoginException. The expiry comes from the entity.
 */
package cos.login.credential.source;

import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import cos.login.credential.model.SecretKeyEntity;

public class SecretKeyCredentialSource implements CredentialSource{
    private SecretKeyEntity secretKeyEntity;
    public SecretKeyCredentialSource(SecretKeyEntity key) {
        this.secretKeyEntity = key;
    }
    @Override
    public SessionQCloudCredentials getCredentials(){
        return new SessionQCloudCredentials(secretKeyEntity.getSecretId(), secretKeyEntity.getSecretKey(), secretKeyEntity.getToken(), secretKeyEntity.getExpiredTime());
    }
}
