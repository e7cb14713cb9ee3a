/*
 * Converts LoginStatus to and from the int stored in the state column, handing both directions to
 * LoginStatus.
 */
package com.qcloud.cos.login.model.db;

import app.login.model.LoginStatus;

public class StateConverter {
    public LoginStatus toState(int value) {
        return LoginStatus.fromValue(value);
    }

    public int fromState(LoginStatus state) {
        return LoginStatus.toValue(state);
    }
}
