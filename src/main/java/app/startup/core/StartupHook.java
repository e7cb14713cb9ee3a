/*
 * Static holder for the Application passed to install and the wall-clock time of that call. Before
 * install, the getters return null and 0; a second install overwrites both.
 */
package app.startup.core;

import android.app.Application;

/**
 * Keeps the started application and the time its start finished.
 */
public class StartupHook {
    private static Application application;
    private static long installTime;

    public static void install(Application app) {
        application = app;
        installTime = System.currentTimeMillis();
    }

    public static Application getApplication() {
        return application;
    }

    public static long getInstallTime() {
        return installTime;
    }
}
