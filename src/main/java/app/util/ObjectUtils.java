/*
 * Declares a generic static pair method that takes two values of the same type and returns
 * nothing.
 */
package app.util;

public class ObjectUtils {
    public static <T> void pair(T t, T t1) {
    }
}
