// Stand-in for the object-storage SDK's digest helper (stubs/, see README).
package com.tencent.cos.xml.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class DigestUtils {

    /** Base64 (no line breaks) of the text's UTF-8 bytes. */
    public static String getBase64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
