/*
 * Holds four fixed integer constants, named first to fourth, in a final class for reference by
 * name.
 */
package com.qcloud.cos.networkprobing;

public final class ProbeResIds {
    public static final int firstResId = 2131230826;
    public static final int secondResId = 2131231143;
    public static final int thirdResId = 2131231144;
    public static final int fourthResId = 2131231145;

}
