/*
 * Immutable record of one traceroute probe: its TTL, the answering address or "*", its time in
 * milliseconds, and whether the target itself answered.
 */
package net.belderix.traceroute;

public class TracerouteHop {
    private final int ttl;
    private final String ip;
    private final long time;
    private final boolean reached;

    public TracerouteHop(int ttl, String ip, long time, boolean reached) {
        this.ttl = ttl;
        this.ip = ip;
        this.time = time;
        this.reached = reached;
    }

    public int getTtl() {
        return ttl;
    }

    public String getIp() {
        return ip;
    }

    public long getTime() {
        return time;
    }

    public boolean isReached() {
        return reached;
    }
}
