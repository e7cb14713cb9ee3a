/*
 * Maps each status to the int stored for it. fromValue scans the constants, so fromValue(1) gives
 * AVAILABLE while an unknown value such as 2 gives null.
 */
package app.login.model;

public enum LoginStatus {
    UNAVAILABLE(0),
    AVAILABLE(1);

    private final int value;

    LoginStatus(int value) {
        this.value = value;
    }

    public static LoginStatus fromValue(int value) {
        for (LoginStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return null;
    }

    public static int toValue(LoginStatus status) {
        return status.value;
    }
}
