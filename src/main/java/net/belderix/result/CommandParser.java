/*
 * Regex helpers for parsing command output, available to checkers that extend this class. Each
 * matcher method compiles a fresh Pattern and returns a Matcher that has not searched yet.
 * extractArgs needs a matcher that has already matched, while extractMs runs find itself.
 */
package net.belderix.result;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CommandParser<T> extends BaseChecker<T> {
    protected Matcher timeMatcher(String log) {
        // Example: "time=12.3 ms" matches "12.3 ms", since the lookbehind leaves out "time=" and
        // the lazy part stops at the first "ms".
        return Pattern.compile("(?<=time=).*?ms").matcher(log);
    }

    protected Matcher fromHostMatcher(String log) {
        return Pattern.compile("(?<=from ).*(?=: icmp_seq=1 ttl=)").matcher(log);
    }

    protected Matcher fromIpMatcher(String log) {
        // Matches text shaped like a dotted IPv4 address that directly follows "From ".
        return Pattern.compile("(?<=From )(?:[0-9]{1,3}\\.){3}[0-9]{1,3}").matcher(log);
    }

    // 取匹配内容中'('之后的部分
    protected String extractArgs(Matcher argMatcher) {
        // The caller must have run a successful find or matches first, or group throws
        // IllegalStateException.
        String str = argMatcher.group();
        int idx = str.indexOf('(');
        // Example: a match of "abc(def" yields "def"; a match without '(' is returned whole.
        if (idx >= 0) {
            str = str.substring(idx+1);
        }

        return str;
    }

    /**
     * Returns "0" when nothing matches; otherwise "12.3 ms" becomes "12.3".
     */
    protected String extractMs(Matcher msMatcher) {
        String ms = "0";
        if (!msMatcher.find()) {
            return ms.trim();
        }

        ms = msMatcher.group();
        if (!TextUtils.isEmpty(ms)) {
            ms = ms.replace(" ms", "");
        }
        return ms.trim();
    }
}
