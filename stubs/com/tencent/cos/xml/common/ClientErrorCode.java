// Stand-in for the object-storage SDK's client error codes (stubs/, see README).
package com.tencent.cos.xml.common;

/**
 * Each client error constant carries a fixed numeric code.
 */
public enum ClientErrorCode {
    INVALID_ARGUMENT(10000),
    INVALID_CREDENTIALS(10001),
    BAD_REQUEST(10002),
    SINK_SOURCE_NOT_FOUND(10003),
    INTERNAL_ERROR(20000),
    SERVERERROR(20001),
    IO_ERROR(20002),
    POOR_NETWORK(20003),
    USER_CANCELLED(30000),
    ALREADY_FINISHED(30001);

    private final int code;

    ClientErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
