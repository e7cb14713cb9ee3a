/*
 * Client exception for credential fetch failures. needLogin starts false; the sources set it when
 * the server rejects the login, and the provider logs out only then.
 */
package cos.login.credential.source;

import com.tencent.qcloud.core.common.QCloudClientException;

public class NeedLoginException extends QCloudClientException {
    private boolean needLogin = false;

    public boolean isNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(boolean relogin) {
        this.needLogin = relogin;
    }

    public NeedLoginException(String message) {
        super(message);
    }

    public NeedLoginException(Throwable cause) {
        super(cause);
    }
}
