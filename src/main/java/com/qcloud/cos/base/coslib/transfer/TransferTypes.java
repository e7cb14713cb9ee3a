/*
 * Checks that a transfer type code is 0 or 1.
 */
package com.qcloud.cos.base.coslib.transfer;

public class TransferTypes {
    // 0 和 1 为有效的传输类型
    public static boolean isValidType(int type) {
        return type == 0 || type == 1;
    }
}
