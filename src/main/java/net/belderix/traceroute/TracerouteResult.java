/*
 * Accumulates hops in order through addHop, which TracerouteChecker calls once per probe.
 * totalTime sums the times of answered hops only, and lostCount counts the rest.
 */
package net.belderix.traceroute;

import net.belderix.result.TargetIpResult;

import java.util.ArrayList;
import java.util.List;

public class TracerouteResult extends TargetIpResult {
    private final List<TracerouteHop> hops = new ArrayList<>();
    private int probeCount;
    private int lostCount;
    private long totalTime;

    public TracerouteResult(String targetIp) {
        super(targetIp);
    }

    void addHop(TracerouteHop hop, boolean answered) {
        hops.add(hop);
        probeCount++;
        if (answered) {
            totalTime += hop.getTime();
        } else {
            lostCount++;
        }
    }

    public List<TracerouteHop> getHops() {
        return hops;
    }

    public int getProbeCount() {
        return probeCount;
    }

    public long getTotalTime() {
        return totalTime;
    }

    /**
     * With no probes this returns 0, unlike PingResult's 1. For example, 30 probes with 6 silent
     * give 0.2.
     */
    public double getLossRate() {
        if (probeCount == 0) {
            return 0;
        }
        return lostCount * 1.0 / probeCount;
    }
}
