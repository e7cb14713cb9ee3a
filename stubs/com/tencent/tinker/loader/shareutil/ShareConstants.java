// Stand-in for Tinker's ShareConstants (hot-patch SDK): the flag the app passes.
package com.tencent.tinker.loader.shareutil;

public class ShareConstants {
    public static final int TINKER_ENABLE_ALL = 0x7;
}
