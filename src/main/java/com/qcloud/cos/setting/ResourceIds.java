/*
 * Declares two public static final int constants in a final class with no other members.
 */
package com.qcloud.cos.setting;

public final class ResourceIds {
    public static final int firstResourceId=2131099705;
    public static final int secondResourceId=2131099709;
}
