/*
 * Blocks while the shared network state shows no connection or a metered one, so a gate using it
 * opens only on unmetered connections.
 */
package app.network.watch;

import app.network.NetworkMonitorHolder;
import app.network.state.NetworkState;

public class ValidatedWatcher extends StateWatcher<NetworkState> {

    public ValidatedWatcher() {
        super(NetworkMonitorHolder.getInstance().getSource());
    }

    @Override
    public boolean isBlocking(NetworkState value) {
        return !value.isConnected() || value.isMetered();
    }
}
