/*
 * Returns the part of a name after its last dash.
 */
package app.util;

public class NameUtils {

    public static String getAfterLastDash(String name) {
        int index = name.lastIndexOf('-');
        // "a-b-c" gives "c". With no dash the index is -1, so the whole name is returned.
        return name.substring(index + 1);
    }
}
