/*
 * Global switch, off by default, that BaseChecker reads to decide whether to print stack traces.
 */
package net.belderix.util;

public class DebugLog {
    public static boolean enabled = false;
}
