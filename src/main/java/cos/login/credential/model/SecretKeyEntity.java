/*
 * Carries a secret id and key, plus an optional token and an expiry time in seconds, for building
 * session credentials.
 */
package cos.login.credential.model;

public class SecretKeyEntity {
    String secretId;
    String secretKey;
    String token;
    long expiredTime;

    public long getExpiredTime() {
        return expiredTime;
    }

    public String getSecretId() {
        return secretId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getToken() {
        return token;
    }

    /**
     * This two-argument form sets the expiry one hour ahead: at a clock of 1000000 s it stores
     * 1003600.
     */
    public SecretKeyEntity(String secretId, String secretKey) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.token = "";
        this.expiredTime = System.currentTimeMillis() / 1000 + 3600;
    }

    public SecretKeyEntity(String secretId, String secretKey, String token, long expiredTime) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.token = token;
        this.expiredTime = expiredTime;
    }
}
