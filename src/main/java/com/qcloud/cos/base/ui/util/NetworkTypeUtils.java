/*
 * Classifies connectivity as NONE, CELLULAR or WIFI through ConnectivityManager; getNetworkType
 * falls back on isAnyNetworkConnected for networks that are not mobile.
 */
package com.qcloud.cos.base.ui.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qcloud.cos.base.ui.component.network.NetworkType;

public class NetworkTypeUtils {

  public static NetworkType getNetworkType(Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager == null) {
      return NetworkType.NONE;
    }
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    if (networkInfo == null) {
      return NetworkType.NONE;
    }
    // Any active network that is not mobile counts as WIFI when some network is connected, so an
    // active ethernet link is also reported as WIFI.
    if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
      return NetworkType.CELLULAR;
    }
    return isAnyNetworkConnected(context) ? NetworkType.WIFI : NetworkType.NONE;
  }

  public static boolean isAnyNetworkConnected(Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager == null) {
      return false;
    }
    NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
    if (allNetworkInfo == null) {
      return false;
    }
    // Returns true as soon as any network reports CONNECTED, whatever its type; a null manager or
    // a null info array gives false.
    for (NetworkInfo networkInfo : allNetworkInfo) {
      if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
        return true;
      }
    }
    return false;
  }
}
