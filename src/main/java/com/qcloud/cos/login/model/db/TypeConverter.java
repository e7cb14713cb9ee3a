/*
 * Converts LoginType to and from the int stored in the type column, handing both directions to
 * LoginType.
 */
package com.qcloud.cos.login.model.db;

import app.login.model.LoginType;

public class TypeConverter {
    public LoginType toType(int value) {
        return LoginType.fromValue(value);
    }

    public int fromType(LoginType type) {
        return LoginType.toValue(type);
    }
}
