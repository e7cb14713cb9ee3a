/*
 * Formats the current time, and normalizes timestamps, with one fixed ISO 8601 UTC pattern that
 * has milliseconds and a literal Z suffix.
 */
package f.d.a.a.l.util;

import com.qcloud.cos.base.ui.util.DateUtils;

import java.text.ParseException;
import java.util.TimeZone;

public class TimeUtils {

    public static String nowUtc() {
        return DateUtils.formatWithZone(System.currentTimeMillis(),
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                TimeZone.getTimeZone("UTC")
        );
    }

    /**
     * Uses the same pattern that nowUtc writes, and passes on any ParseException from DateUtils.
     */
    public static String parseUtc(String utc) throws ParseException {
        return DateUtils.normalizeIsoDate(utc, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    }
}
