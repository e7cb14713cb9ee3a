/*
 * Badge kinds, each with a fixed integer code. fromCode maps a code back to its constant by
 * scanning values() and returns null for an unknown code; codeOf and getCode return a constant's
 * code.
 */
package com.qcloud.cos.base.ui.model;

public enum RedDotType {
    /**
     * 红点，这个类型不需要保存红点数量信息，只是单纯提供一个标记
     **/
    RED_POINT(0),
    /**
     * 红点+文字
     **/
    RED_NUMBER(1),
    /**
     * 既可以是点，也可以是数字
     **/
    RED_POINT_NUMBER_MIX(2);


    public static RedDotType fromCode(int value) {
        for (RedDotType type : RedDotType.values()) {
            if (type.getCode() == value) {
                return type;
            }
        }

        return null;
    }

    public static int codeOf(RedDotType type) {
        return type.getCode();
    }

    private final int code;

    RedDotType(int value) {
        this.code = value;
    }

    public int getCode() {
        return code;
    }
}
