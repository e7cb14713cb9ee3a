/*
 * Callback pair through which NetworkMonitor routes raw connect and disconnect events so they can
 * be deduplicated.
 */
package com.qcloud.cos.base.ui.component.network;

interface NetworkListener {
  void onNetworkChanged(NetworkType networkType);
  void onNetworkLost();
}
