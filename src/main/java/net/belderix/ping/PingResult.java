/*
 * Holds one ping run's counters and times. getLossRate turns them into a fraction, so sent 4 and
 * received 3 gives 0.25, and it treats sent 0 as total loss, returning 1.
 */
package net.belderix.ping;

import net.belderix.result.TargetIpResult;

import java.util.ArrayList;
import java.util.List;

public class PingResult extends TargetIpResult {
    public int sent;
    public int received;
    public double averageTime;
    public List<Double> times = new ArrayList<>();

    public PingResult(String targetIp) {
        super(targetIp);
    }

    public double getLossRate() {
        if (sent == 0) {
            return 1;
        }
        return (sent - received) * 1.0 / sent;
    }
}
