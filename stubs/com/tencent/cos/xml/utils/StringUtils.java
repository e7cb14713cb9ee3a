// Stand-in for the object-storage SDK's string helper (stubs/, see README).
package com.tencent.cos.xml.utils;

public class StringUtils {

    /** The last path segment without its extension: "a/b.txt" gives "b". */
    public static String extractNameNoSuffix(String path) {
        if (path == null) {
            return null;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
