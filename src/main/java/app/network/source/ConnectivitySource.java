/*
 * Publishes the default network's state through StateSource. The callback is registered when the
 * first listener arrives and unregistered after the last one leaves, so no system callback stays
 * registered while nobody listens. Every callback ignores the network and capabilities it is given
 * and calls fetchValue again, so the published value always comes from a fresh read of the active
 * network.
 */
package app.network.source;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.network.state.NetworkState;

/**
 * The default network's state, read from ConnectivityManager and kept current by a network callback
 * while anyone listens.
 */
public class ConnectivitySource extends StateSource<NetworkState> {
    private final ConnectivityManager connectivityManager;
    private final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
            // Re-reads the active network instead of using these capabilities, so a change on a
            // network that is not the active one still publishes the active network's state.
            setValue(fetchValue());
        }

        @Override
        public void onLost(Network network) {
            // After a loss the re-read finds whichever default network remains, or none, which
            // gives the no-network state.
            setValue(fetchValue());
        }
    };

    public ConnectivitySource(Context context) {
        super(context);
        // appContext comes from StateSource, so the manager is obtained once per source.
        connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void onFirstListener() {
        connectivityManager.registerDefaultNetworkCallback(callback);
    }

    @Override
    public void onLastListener() {
        connectivityManager.unregisterNetworkCallback(callback);
    }

    @Override
    public NetworkState fetchValue() {
        // With no active network, or with no capabilities for it, the fallback state is returned.
        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : connectivityManager.getNetworkCapabilities(network);
        if (capabilities == null) {
            // Arguments follow the order of the full case below: internet, validated, metered and
            // not-roaming; with no network, the last two are true.
            return new NetworkState(false, false, true, true);
        }
        // The third argument negates NOT_METERED, so a network without that capability counts as
        // metered.
        return new NetworkState(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET),
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED),
                !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED),
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING));
    }
}
