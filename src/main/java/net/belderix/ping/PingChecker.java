/*
 * Runs one ping session per check and fills a PingResult with what came back. It resolves the
 * target through BaseChecker, runs the system ping through CommandRunner, and collects every
 * round-trip time found by CommandParser's timeMatcher. The result's status then reflects how many
 * of the COUNT replies were seen.
 */
package net.belderix.ping;

import net.belderix.DiagParams;
import net.belderix.DiagType;
import net.belderix.result.CommandParser;
import net.belderix.result.ResultStatus;
import net.belderix.util.CommandRunner;

import java.util.regex.Matcher;

/**
 * Pings the target's address with the system ping command and reads the round-trip times.
 */
public class PingChecker extends CommandParser<PingResult> {
    private static final int COUNT = 4;
    private static final int WAIT_SECONDS = 2;

    @Override
    protected DiagType getType() {
        return DiagType.PING;
    }

    @Override
    protected PingResult doCheck(DiagParams params) throws Exception {
        String ip = resolveTargetIp(params);
        if (ip == null) {
            throw new IllegalStateException(NO_TARGET_IP);
        }
        // -W caps the wait for each reply at WAIT_SECONDS, and -w ends the whole run after COUNT *
        // WAIT_SECONDS = 8 seconds.
        String log = CommandRunner.run("ping", "-c", String.valueOf(COUNT), "-W", String.valueOf(WAIT_SECONDS),
                "-w", String.valueOf(COUNT * WAIT_SECONDS), ip);
        PingResult result = new PingResult(ip);
        result.sent = COUNT;
        Matcher matcher = timeMatcher(log);
        double sum = 0;
        while (matcher.find()) {
            // Each match still carries its "ms" suffix, which is stripped before parsing; a match
            // such as "12.3 ms" gives 12.3.
            double time = Double.parseDouble(matcher.group().replace("ms", "").trim());
            result.times.add(time);
            sum += time;
        }
        // received is capped at COUNT, while averageTime divides by every parsed time.
        result.received = Math.min(result.times.size(), COUNT);
        if (result.received > 0) {
            result.averageTime = sum / result.times.size();
        }
        // Four replies give SUCCESS, one to three give PARTIAL, and none gives FAILED.
        result.setStatus(result.received == COUNT ? ResultStatus.SUCCESS
                : (result.received > 0 ? ResultStatus.PARTIAL : ResultStatus.FAILED));
        return result;
    }
}
