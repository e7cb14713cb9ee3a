/*
 * Caches the channel string in a static field the first time getChannel(Context) finds it in the
 * package's meta-data; the no-argument getters only return that cached value and never read
 * meta-data themselves.
 */
package app.channel.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/**
 * The install channel, read once from the application meta-data "CHANNEL".
 */
public class ChannelUtils {

    private static String channel;

    public static String getChannel(Context context) {
        // The lookup is retried on every call with a context while the value is still null, which
        // happens when there is no meta-data bundle or no CHANNEL entry.
        if (channel == null) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                if (metaData != null) {
                    channel = metaData.getString("CHANNEL");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return channel;
    }

    /**
     * Returns null until getChannel(Context) has cached a value; getChannelName returns the same
     * field.
     */
    public static String getChannel() {
        return channel;
    }

    public static String getChannelName() {
        return channel;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }
}
