// Stand-in for Beacon's BeaconReport (analytics SDK): takes the settings and events; there is no report service, so every event comes back not sent.
package com.tencent.beacon.event.open;

import android.content.Context;

public class BeaconReport {
    private static final BeaconReport INSTANCE = new BeaconReport();

    public static BeaconReport getInstance() {
        return INSTANCE;
    }

    /**
     * Ignored, like the other setters and start, unlike Beacon, which applies them to its reports.
     */
    public void setUserID(String userId) {
    }

    public void setLogAble(boolean logAble) {
    }

    public void setChannelID(String channelId) {
    }

    public void setAppVersion(String appVersion) {
    }

    public void setCollectProcessInfo(boolean collect) {
    }

    public void start(Context context, String appKey, BeaconConfig config) {
    }

    public EventResult report(BeaconEvent event) {
        return new EventResult(EventResult.ERROR_CODE_NOT_SENT, -1L, "no report service");
    }
}
