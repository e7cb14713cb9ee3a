/*
 * Holds an authorization outcome as two booleans, plus nested classes shaped like a response whose
 * isNew and fields.userDetail.isAuthenticate arrive as int flags.
 */
package com.qcloud.cos.base.coslib.api.console;

public class GetAuthorizationResult {
    public boolean isAuthenticated;
    public boolean isNew;

    public GetAuthorizationResult(boolean isAuthenticated, boolean isNew) {
        this.isAuthenticated = isAuthenticated;
        this.isNew = isNew;
    }

    public static class AuthorizationResult {
        public int isNew;
        public Fields fields;
    }

    public static class Fields {
        public UserDetail userDetail;
    }

    public static class UserDetail {
        public int isAuthenticate;
    }
}
