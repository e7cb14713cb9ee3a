// Stand-in for the log-service uploader's ChannelUtils: the device name put into each record.
package sdk.util;

import android.os.Build;

public class ChannelUtils {

    public static String getDeviceName() {
        return Build.MODEL;
    }
}
