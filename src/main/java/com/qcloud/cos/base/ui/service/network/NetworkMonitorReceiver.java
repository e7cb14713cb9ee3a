/*
 * Receives broadcasts and passes the current network type to the shared NetworkMonitor. Intents
 * with no action are dropped. Any other action is logged, but only CONNECTIVITY_ACTION, compared
 * ignoring case, makes NetworkTypeUtils read the type from the context and hand it to
 * NetworkMonitor.getInstance().onNetworkChanged.
 */
package com.qcloud.cos.base.ui.service.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.qcloud.cos.base.ui.log.LogHelper;
import com.qcloud.cos.base.ui.component.network.NetworkMonitor;
import com.qcloud.cos.base.ui.component.network.NetworkType;
import com.qcloud.cos.base.ui.util.NetworkTypeUtils;

public class NetworkMonitorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        LogHelper.debug(this, "receive network change broadcast !!!");
        if (intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
            NetworkType networkType = NetworkTypeUtils.getNetworkType(context);
            NetworkMonitor.getInstance().onNetworkChanged(networkType);
        }
    }
}
