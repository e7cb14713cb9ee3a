/*
 * doCheck fills one NetInfoResult in a fixed order. It records app and OS versions, the connection
 * type, an optional Wi-Fi or mobile signal, proxy and VPN flags, and the active network's DNS
 * servers from ConnectivityMonitor. When a system service is missing, its fields keep their
 * defaults. The result is SUCCESS when a network is connected and FAILED otherwise, while the
 * other fields are filled either way.
 */
package net.belderix.netinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import net.belderix.DiagParams;
import net.belderix.DiagType;
import net.belderix.dns.ConnectivityMonitor;
import net.belderix.result.BaseChecker;
import net.belderix.result.ResultStatus;

import java.net.InetAddress;
import java.util.List;

/**
 * Reads the device, connection, signal, proxy, VPN and DNS state from the system services.
 * Signal details are read only when params allow the device's network identity to be read.
 */
public class NetInfoChecker extends BaseChecker<NetInfoResult> {
    private static final String[] SIGNAL_RATINGS = {"NONE", "POOR", "MODERATE", "GOOD", "GREAT"};
    private static final int SIGNAL_LEVELS = 5;

    private final Context context;

    public NetInfoChecker(Context context) {
        this.context = context;
    }

    @Override
    protected DiagType getType() {
        return DiagType.NET_INFO;
    }

    @SuppressLint("MissingPermission")
    @Override
    protected NetInfoResult doCheck(DiagParams params) throws Exception {
        NetInfoResult result = new NetInfoResult();
        // Flags 0 request the basic package info, which is enough for versionName.
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        result.appVersion = packageInfo.versionName;
        result.systemVersion = Build.VERSION.RELEASE;
        result.apiLevel = Build.VERSION.SDK_INT;

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        result.connected = active != null && active.isConnected();
        // No active network, or a disconnected one, gives "NONE". Types other than Wi-Fi and
        // mobile use the system's type name.
        if (!result.connected) {
            result.networkType = "NONE";
        } else if (active.getType() == ConnectivityManager.TYPE_WIFI) {
            result.networkType = "WIFI";
        } else if (active.getType() == ConnectivityManager.TYPE_MOBILE) {
            result.networkType = "MOBILE";
        } else {
            result.networkType = active.getTypeName();
        }

        // Signal details need both a connection and params.isEnabled(). Every connected type
        // except WIFI goes to readMobile.
        if (result.connected && params.isEnabled()) {
            if ("WIFI".equals(result.networkType)) {
                readWifi(result);
            } else {
                readMobile(result, active);
            }
        }

        String proxyHost = System.getProperty("http.proxyHost");
        // The proxy flag reflects only whether the JVM http.proxyHost property is non-empty.
        result.proxy = !TextUtils.isEmpty(proxyHost);
        // VPN detection needs API 23; below that, vpn is left unset.
        if (connectivity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && connectivity.getActiveNetwork() != null) {
            NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
            result.vpn = capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        }

        List<InetAddress> dnsServers = ConnectivityMonitor.getDnsServers(context);
        if (!dnsServers.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (InetAddress server : dnsServers) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(server.getHostAddress());
            }
            // Addresses are joined with ", "; when none are found, localDns stays unset.
            result.localDns = sb.toString();
        }
        result.setStatus(result.connected ? ResultStatus.SUCCESS : ResultStatus.FAILED);
        return result;
    }

    @SuppressLint("MissingPermission")
    private void readWifi(NetInfoResult result) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return;
        }
        WifiInfo info = wifi.getConnectionInfo();
        if (info == null) {
            return;
        }
        int rssi = info.getRssi();
        result.wifiSignal = rssi + "dBm";
        // With 5 levels the result is 0 to 4, matching the SIGNAL_RATINGS indexes.
        result.wifiSignalLevel = WifiManager.calculateSignalLevel(rssi, SIGNAL_LEVELS);
    }

    @SuppressLint("MissingPermission")
    private void readMobile(NetInfoResult result, NetworkInfo active) {
        result.mobileNetworkType = active.getSubtypeName();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSignalStrength exists from API 28; on older versions mobileSignalLevel keeps its
        // previous value.
        if (telephony != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            SignalStrength strength = telephony.getSignalStrength();
            if (strength != null) {
                result.mobileSignalLevel = strength.getLevel();
            }
        }
        // The level is clamped into 0..4 before the lookup, e.g. 3 gives "GOOD" and an
        // out-of-range 7 gives "GREAT".
        result.mobileSignalRating = SIGNAL_RATINGS[Math.max(0, Math.min(result.mobileSignalLevel, SIGNAL_RATINGS.length - 1))];
    }
}
