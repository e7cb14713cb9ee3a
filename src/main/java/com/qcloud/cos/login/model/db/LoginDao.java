/*
 * Base for data access to the login table: subclasses supply the raw insert, update, delete and
 * query steps, and the concrete methods here apply rules on top of them. A login is chosen through
 * findLogin, which skips or expires shared key logins and stamps the chosen one AVAILABLE with the
 * current time. saveLogin removes rows with the same key pair before it inserts, and updateOpenIds
 * writes only when the token or the open id has changed.
 */
package com.qcloud.cos.login.model.db;

import app.login.model.LoginStatus;
import app.login.model.LoginType;

import java.util.List;

/**
 * 每一个抽象方法都在 LoginDaoImpl 中实现
 */
public abstract class LoginDao {

    abstract void insertLogin(LoginEntity login);

    abstract void updateLogin(LoginEntity login);

    abstract void deleteBySecret(String secretId, String secretKey);

    abstract int deleteLogin(LoginEntity login);

    /**
     * getFirstLogin and findLogin(true) treat element 0 of this list as the current login.
     */
    abstract List<LoginEntity> queryLatestLogins(int count);

    abstract List<LoginEntity> queryLoginsByType(LoginType type, int count);

    abstract List<LoginEntity> queryAllLogins();

    public void markUnavailable(LoginEntity login) {
        // Unlike markExpired, this keeps updateTimestamp, so findLogin(true) can still pick the
        // entry.
        login.state = LoginStatus.UNAVAILABLE;
        updateLogin(login);
    }

    public void markExpired(LoginEntity login) {
        login.state = LoginStatus.UNAVAILABLE;
        // updateTimestamp 0 is the expired mark. findLogin(true) rejects a SHARE_AK_SKEY first
        // login that has it.
        login.updateTimestamp = 0L;
        updateLogin(login);
    }

    public void saveLogin(LoginEntity login) {
        // An AK_SKEY login first drops the rows that hold the same key pair.
        if (login.type == LoginType.AK_SKEY) {
            deleteBySecret(login.secretId, login.secretKey);
        }
        insertLogin(login);
    }

    public void removeLogin(LoginEntity login) {
        if (login != null) {
            deleteLogin(login);
        }
    }

    public LoginEntity getFirstLogin() {
        List<LoginEntity> list = queryLatestLogins(1);
        // A null or empty result gives null rather than an exception.
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public LoginEntity findLoginByType(LoginType type) {
        List<LoginEntity> list = queryLoginsByType(type, 1);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 获取下一个登录。查询账号时遇到共享登录(SHARE_AK_SKEY)时，将该共享登录项的状态置为过期(UNAVAILABLE)。
     * @param first 是否取第一项
     */
    public LoginEntity findLogin(boolean first) {
        LoginEntity login = null;
        // With first set, only the top row is considered, and a shared login that already carries
        // the expired mark gives null. Otherwise the rows are walked in query order: every shared
        // login met before the first login of another type is marked expired, and that other login
        // is chosen.
        if (first) {
            login = getFirstLogin();
            if (login != null && login.updateTimestamp == 0 && login.type == LoginType.SHARE_AK_SKEY) {
                // 已经过期的共享登录项不可用
                login = null;
            }
        } else {
            List<LoginEntity> list = queryAllLogins();
            if (list != null) {
                for (LoginEntity loginEntity: list) {
                    if (loginEntity.type == LoginType.SHARE_AK_SKEY) {
                        markExpired(loginEntity);
                    } else {
                        login = loginEntity;
                        break;
                    }
                }
            }
        }

        // The chosen login is written back as AVAILABLE with a fresh timestamp, which also clears
        // any expired mark; an updateTimestamp of 0 becomes the current time.
        if (login != null) {
            login.state = LoginStatus.AVAILABLE;
            login.updateTimestamp = System.currentTimeMillis();
            updateLogin(login);
        }

        return login;
    }

    public void updateOpenIds(LoginEntity login, String clientToken, String userOpenId) {
        if (login == null) { return; }
        // If both values equal the stored ones there is nothing to write; a null argument never
        // overwrites the stored field, so passing null for one value changes only the other.
        if ((login.clientToken != null && login.clientToken.equals(clientToken)) &&
                (login.userOpenId != null && login.userOpenId.equals(userOpenId))) {
            return;
        }

        if (clientToken != null) {
            login.clientToken = clientToken;
        }

        if (userOpenId != null) {
            login.userOpenId = userOpenId;
        }

        updateLogin(login);
    }

}
