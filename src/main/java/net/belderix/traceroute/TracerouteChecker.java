/*
 * Builds a hop list by running ping once per TTL, from 1 to MAX_HOPS, and stops as soon as the
 * target itself replies. Each probe's output is tested first with fromHostMatcher for the target's
 * answer, then with fromIpMatcher for an intermediate router. A probe that gets no answer becomes
 * a "*" hop. The status is SUCCESS only when the last recorded hop is the reached one.
 */
package net.belderix.traceroute;

import net.belderix.DiagParams;
import net.belderix.DiagType;
import net.belderix.result.CommandParser;
import net.belderix.result.ResultStatus;
import net.belderix.util.CommandRunner;

import java.util.regex.Matcher;

/**
 * Finds the route to the target's address by sending one ping per hop with a growing TTL: a hop
 * answers with "From <ip>" (time exceeded), the target with "from <host>: icmp_seq=1 ttl=".
 */
public class TracerouteChecker extends CommandParser<TracerouteResult> {
    private static final int MAX_HOPS = 30;
    private static final int WAIT_SECONDS = 1;

    @Override
    protected DiagType getType() {
        return DiagType.TRACEROUTE;
    }

    @Override
    protected TracerouteResult doCheck(DiagParams params) throws Exception {
        String ip = resolveTargetIp(params);
        if (ip == null) {
            throw new IllegalStateException(NO_TARGET_IP);
        }
        TracerouteResult result = new TracerouteResult(ip);
        for (int ttl = 1; ttl <= MAX_HOPS; ttl++) {
            long start = System.currentTimeMillis();
            String log = CommandRunner.run("ping", "-c", "1", "-W", String.valueOf(WAIT_SECONDS),
                    "-t", String.valueOf(ttl), ip);
            // This is the wall-clock time of the whole ping run. It serves as the hop time for
            // routers and silent hops, while the reached hop uses the round-trip time that ping
            // reported.
            long elapsed = System.currentTimeMillis() - start;
            Matcher host = fromHostMatcher(log);
            if (host.find()) {
                // Any ")" left in what extractArgs returns is removed before the address is
                // stored.
                String hopIp = extractArgs(host).replace(")", "").trim();
                long time = Math.round(Double.parseDouble(extractMs(timeMatcher(log))));
                result.addHop(new TracerouteHop(ttl, hopIp, time, true), true);
                // Once the target has answered, further TTLs would only repeat it, so the loop
                // ends.
                break;
            }
            Matcher from = fromIpMatcher(log);
            if (from.find()) {
                result.addHop(new TracerouteHop(ttl, from.group(), elapsed, false), true);
            } else {
                // Only these unanswered probes count as lost in TracerouteResult.getLossRate.
                result.addHop(new TracerouteHop(ttl, "*", elapsed, false), false);
            }
        }
        // After 30 probes without the target answering, the last hop is not reached, so the status
        // is FAILED.
        boolean reached = !result.getHops().isEmpty() && result.getHops().get(result.getHops().size() - 1).isReached();
        result.setStatus(reached ? ResultStatus.SUCCESS : ResultStatus.FAILED);
        return result;
    }
}
