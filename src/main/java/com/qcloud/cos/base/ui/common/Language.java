/*
 * Two selectable display languages, each with an integer code read through getCode: CHINESE 0,
 * ENGLISH 1.
 */
package com.qcloud.cos.base.ui.common;

public enum Language {
    CHINESE(0, "简体中文"),
    ENGLISH(1, "English");
    Language(int code, String desp) {
        this.code = code;
    }

    int code;

    public int getCode() {
        return code;
    }
}
