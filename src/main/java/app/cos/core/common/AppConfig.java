/*
 * Holds one mutable static switch, logoutDisabled, which defaults to false.
 */
package app.cos.core.common;

/**
 * App-wide switches fixed at build time.
 */
public class AppConfig {
    public static boolean logoutDisabled = false;
}
