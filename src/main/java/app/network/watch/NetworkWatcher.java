package app.network.watch;

import android.os.Build;

import app.network.NetworkMonitorHolder;
import app.network.state.NetworkState;

public class NetworkWatcher extends StateWatcher<NetworkState> {

    public NetworkWatcher() {
        // Shares the one ConnectivitySource held by NetworkMonitorHolder with every other watcher.
        super(NetworkMonitorHolder.getInstance().getSource());
    }

    // Returns true while the network is not connected (from Android O on: not connected and validated).
    @Override
    public boolean isBlocking(NetworkState value) {
        // From API 26 on, a connected but unvalidated network still counts as not met.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return !(value.isConnected() && value.isValidated());
        } else {
            return !value.isConnected();
        }
    }
}
