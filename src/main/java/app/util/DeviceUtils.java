/*
 * Returns the device model name, with a null model turned into an empty string.
 */
package app.util;

import android.os.Build;

public class DeviceUtils {

    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }
}
