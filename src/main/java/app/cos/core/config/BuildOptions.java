/*
 * Static start-screen switches, false by default, with the default account name and password empty
 * unless set.
 */
package app.cos.core.config;

/**
 * Build-time switches of the start screen.
 */
public class BuildOptions {
    public static boolean skipAnalytics = false;
    public static boolean useDefaultAccount = false;
    public static String defaultAccount = "";
    public static String defaultPassword = "";
}
