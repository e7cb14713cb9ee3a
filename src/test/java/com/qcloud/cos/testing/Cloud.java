/*
 * Test fixtures for the environment around the app. start brings up the local cloud server over a
 * store under the app's files and returns a handle to that store. wifi replaces Robolectric's
 * networks with one connected Wi-Fi network and tells the registered callbacks about it.
 */
package com.qcloud.cos.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.tencent.cos.xml.LocalObjectStore;

import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import cos.stub.server.LocalCloudServer;

/** What the tests' users have around the app: the local server over the app's store, and a Wi-Fi network. */
public final class Cloud {
    private Cloud() {
    }

    /** Starts the local server on the store under the app's files, accepting one key pair. */
    public static LocalObjectStore start(Application app, String secretId, String secretKey) throws Exception {
        File root = new File(app.getFilesDir(), "store");
        // The store root is set as a system property before the server starts, so any code reading
        // LocalObjectStore.ROOT_PROPERTY gets the same folder.
        System.setProperty(LocalObjectStore.ROOT_PROPERTY, root.getAbsolutePath());
        LocalCloudServer.start(root, Collections.singletonMap(secretId, secretKey));
        // Returns a store opened on the same root the server was started on.
        return LocalObjectStore.at(root);
    }

    /** One connected Wi-Fi network (transfers run on Wi-Fi only by default; Robolectric's default network is cellular). */
    public static void wifi(Application app) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Network network = ShadowNetwork.newInstance(1);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Existing networks are cleared first, so the Wi-Fi network is the only one left.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).addNetwork(network, info);
        shadowOf(cm).setNetworkCapabilities(network, caps);
        // Both the active network info and the per-type lookup are set, so callers get Wi-Fi
        // whichever query they use.
        shadowOf(cm).setActiveNetworkInfo(info);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        // Callbacks are notified from a copy of the list, so a callback that registers or
        // unregisters during the call cannot break the loop. Each one is told about the Wi-Fi
        // transport and the internet capability.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            callback.onCapabilitiesChanged(network, caps);
        }
    }
}
