// Stand-in for Beacon's EventType (analytics SDK): the event kind the app reports with.
package com.tencent.beacon.event.open;

public enum EventType {
    NORMAL
}
