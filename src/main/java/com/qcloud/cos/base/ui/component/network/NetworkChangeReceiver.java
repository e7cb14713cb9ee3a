/*
 * Handles connectivity broadcasts. For the connectivity action it reads the current type and hands
 * it to NetworkMonitor, which acts on it only below API 21 because dispatchType drops calls that
 * are not forced on newer releases. Null intents, null actions and other actions are ignored.
 */
package com.qcloud.cos.base.ui.component.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.qcloud.cos.base.ui.log.LogHelper;
import com.qcloud.cos.base.ui.util.NetworkTypeUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent == null || intent.getAction() == null)
      return;
    LogHelper.info(this, "receive network change broadcast !!!");
    String action = intent.getAction();
    if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
      NetworkMonitor.getInstance().onNetworkChanged(NetworkTypeUtils.getNetworkType(context));
    }
  }
}
