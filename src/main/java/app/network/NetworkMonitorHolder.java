/*
 * Lazily keeps one ConnectivitySource built from the application context; NetworkWatcher and
 * ValidatedWatcher both register with this shared source.
 */
package app.network;

import android.content.Context;

import app.network.source.ConnectivitySource;

import com.qcloud.cos.base.ui.CosApplication;

public class NetworkMonitorHolder {

    private ConnectivitySource source;

    private static NetworkMonitorHolder instance = null;

    private NetworkMonitorHolder() {
        Context context = CosApplication.getInstance().getContext().getApplicationContext();
        source = new ConnectivitySource(context);
    }

    /**
     * Synchronized so that racing first calls create only one holder; CosApplication must already
     * be set up.
     */
    public static synchronized NetworkMonitorHolder getInstance() {
        if (instance == null) {
            instance = new NetworkMonitorHolder();
        }
        return instance;
    }

    public ConnectivitySource getSource() {
        return source;
    }
}
