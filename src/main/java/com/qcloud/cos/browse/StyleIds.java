package com.qcloud.cos.browse;

/**
 * 资源 ID
 */
public final class StyleIds {
    /**
     * A constant expression, so it is copied into callers at compile time; change it only together
     * with a rebuild of every user.
     */
    public static final int styleId = 2130903042;
}
