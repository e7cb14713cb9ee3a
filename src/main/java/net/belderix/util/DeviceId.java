/*
 * Returns true only when a context is given and both the network-state and Wi-Fi-state permissions
 * are granted to the caller or to the app itself.
 */
package net.belderix.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the device's network identity (Wi-Fi and mobile details) may be read.
 */
public class DeviceId {
    public static boolean isEnabled(Context context) {
        return context != null
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED;
    }
}
