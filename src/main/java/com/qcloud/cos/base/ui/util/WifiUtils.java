/*
 * Reports whether the Wi-Fi network is connected.
 */
package com.qcloud.cos.base.ui.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WifiUtils {

  public static boolean isWifiConnected(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    // Only the Wi-Fi type is queried, whether or not it is the active network; missing Wi-Fi info
    // gives false.
    NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    return networkInfo != null && networkInfo.isConnected();
  }
}
