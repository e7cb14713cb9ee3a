/*
 * Carries a snapshot of device and network details as a ResultBase. The fields are package-private
 * with no setters, so only code in net.belderix.netinfo can write them, and every other caller
 * reads them through the getters.
 */
package net.belderix.netinfo;

import net.belderix.result.ResultBase;

public class NetInfoResult extends ResultBase {
    /**
     * A field that was never set keeps its Java default: null for strings, 0 for levels and false
     * for flags. A reader therefore cannot tell an unset level from a real zero.
     */
    String appVersion;
    String systemVersion;
    int apiLevel;
    boolean connected;
    String networkType;
    String wifiSignal;
    int wifiSignalLevel;
    String mobileNetworkType;
    String mobileSignalRating;
    int mobileSignalLevel;
    boolean proxy;
    boolean vpn;
    String localDns;

    public String getAppVersion() {
        return appVersion;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public int getApiLevel() {
        return apiLevel;
    }

    public boolean isConnected() {
        return connected;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getWifiSignal() {
        return wifiSignal;
    }

    public int getWifiSignalLevel() {
        return wifiSignalLevel;
    }

    public String getMobileNetworkType() {
        return mobileNetworkType;
    }

    public String getMobileSignalRating() {
        return mobileSignalRating;
    }

    public int getMobileSignalLevel() {
        return mobileSignalLevel;
    }

    public boolean hasProxy() {
        return proxy;
    }

    public boolean hasVpn() {
        return vpn;
    }

    public String getLocalDns() {
        return localDns;
    }
}
