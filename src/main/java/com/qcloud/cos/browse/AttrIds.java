package com.qcloud.cos.browse;

// Styleable attribute array and the index into it.
public final class AttrIds
{
    /**
     * Selects the only entry in attrs, so it must stay below attrs.length, which is 1.
     */
    public static final int index = 0;
    public static final int[] attrs = {
        2130969167
    };
}
