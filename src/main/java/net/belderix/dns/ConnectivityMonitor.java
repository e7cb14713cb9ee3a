/*
 * Plugs into minidns's server lookup chain under its class name with priority 1. Both the instance
 * lookup and the static getDnsServers read the active network's LinkProperties, which needs API
 * 23. Below that, isAvailable is false and the static method returns an empty list. NetInfoChecker
 * also calls getDnsServers directly.
 */
package net.belderix.dns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Build;

import org.minidns.dnsserverlookup.AbstractDnsServerLookupMechanism;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * DNS servers of the active network, as the system's connectivity service reports them.
 */
public class ConnectivityMonitor extends AbstractDnsServerLookupMechanism {
    private static final int PRIORITY = 1;

    private final Context context;

    public ConnectivityMonitor(Context context) {
        super(ConnectivityMonitor.class.getSimpleName(), PRIORITY);
        // The application context is kept when present, so the monitor does not hold on to an
        // Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public boolean isAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @Override
    public List<String> getDnsServerAddresses() {
        List<InetAddress> servers = getDnsServers(context);
        // An empty server list is reported as null; otherwise each address is converted to a
        // string.
        return servers.isEmpty() ? null : toListOfStrings(servers);
    }

    public static List<InetAddress> getDnsServers(Context context) {
        List<InetAddress> servers = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return servers;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return servers;
        }
        // A missing service, no active network or missing link properties all give an empty list,
        // never null.
        Network network = manager.getActiveNetwork();
        if (network == null) {
            return servers;
        }
        LinkProperties properties = manager.getLinkProperties(network);
        if (properties != null && properties.getDnsServers() != null) {
            servers.addAll(properties.getDnsServers());
        }
        return servers;
    }
}
