/*
 * Holds an OAuth client id, user open id, client token and timestamp exactly as given to the
 * constructor. The fields are package-private, so outside this package they are read only through
 * the getters.
 */
package cos.login.credential.model;

public class OAuthKey {
    String clientId;
    String userOpenId;
    String clientToken;
    long timestamp;

    public String getClientId() {
        return clientId;
    }

    public String getUserOpenId() {
        return userOpenId;
    }

    public String getClientToken() {
        return clientToken;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public OAuthKey(String clientId, String userOpenId, String clientToken, long timestamp) {
        this.clientId = clientId;
        this.userOpenId = userOpenId;
        this.clientToken = clientToken;
        this.timestamp = timestamp;
    }
}
