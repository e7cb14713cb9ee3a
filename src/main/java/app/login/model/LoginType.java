package app.login.model;

/**
 * Sign-in kinds, each with the int stored for it.
 */
public enum LoginType {
    AK_SKEY(0),
    SHARE_AK_SKEY(1),
    QCLOUD_HELPER(2),
    EMAIL(3);

    private final int value;

    LoginType(int value) {
        this.value = value;
    }

    /**
     * Returns the constant's own name, for example "SHARE_AK_SKEY".
     */
    public String getTypeName() {
        return name();
    }

    /**
     * An unknown value such as 7 matches no constant and yields null.
     */
    public static LoginType fromValue(int value) {
        for (LoginType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

    public static int toValue(LoginType type) {
        return type.value;
    }
}
