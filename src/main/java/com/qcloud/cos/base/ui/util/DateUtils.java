/*
 * Converts between date strings and epoch milliseconds with SimpleDateFormat, each method building
 * its own formatter with the requested pattern, locale and zone. formatDateTime and
 * formatWithPattern funnel into formatWithZone. Parse failures are absorbed, except in
 * normalizeIsoDate, which throws them.
 */
package com.qcloud.cos.base.ui.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

  // UTC 时间格式
  private static SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",
      Locale.getDefault());

  public static SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
      Locale.getDefault());

  static {
    utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    displayFormat.setTimeZone(TimeZone.getDefault());
  }

  public static String convertDateFormat(String inputTime, String inputFormat, String outputFormat) {
    // Input is read as GMT with US locale, while the output formatter gets no zone and so prints
    // in the device default zone; input that does not match inputFormat is returned unchanged.
    SimpleDateFormat format = new SimpleDateFormat(inputFormat, Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("GMT"));
    try {
      Date date = format.parse(inputTime);
      SimpleDateFormat outFormat = new SimpleDateFormat(outputFormat, Locale.US);
      return outFormat.format(date);
    } catch (ParseException e) {
      return inputTime;
    }
  }

  public static long parseToMillis(String dateTime, String dateFormat, Locale locale,
      TimeZone timeZone) {
    // Callers get 0 when parsing fails, since the ParseException is only printed.
    long timeMillis = 0;
    if (locale == null) {
      locale = Locale.getDefault();
    }

    DateFormat format = new SimpleDateFormat(dateFormat, locale);
    // A null timeZone leaves the formatter on the JVM default zone.
    if (timeZone != null) {
      format.setTimeZone(timeZone);
    }
    try {
      timeMillis = format.parse(dateTime).getTime();
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return timeMillis;
  }

  public static long parseMillisInZone(String dateTime, String dateFormat, TimeZone timeZone) {
    long timeMillis = 0;
    DateFormat format = new SimpleDateFormat(dateFormat);
    format.setTimeZone(timeZone);
    try {
      timeMillis = format.parse(dateTime).getTime();
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return timeMillis;
  }

  public static String currentDateTime() {
    return formatDateTime(System.currentTimeMillis());
  }

  public static String formatDateTime(long timeMillis) {
    return formatWithPattern(timeMillis, "yyyy-MM-dd HH:mm:ss");
  }

  public static String formatWithPattern(long timeMillis, String dateFormat) {
    return formatWithZone(timeMillis, dateFormat, null);
  }

  public static String formatWithZone(long timeMillis, String dateFormat, TimeZone zone) {
    SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
    if (zone != null) {
      sdf.setTimeZone(zone);
    }
    return sdf.format(new Date(timeMillis));
  }

  /**
   * 格式化时间串
   */
  public static String normalizeIsoDate(String origTimeStr, String isoDateFormat)
      throws ParseException {
    if (TextUtils.isEmpty(origTimeStr)) {
      return origTimeStr;
    }
    // 避免原始时间精度不统一，导致的解析异常
    int zoneIndex = origTimeStr.lastIndexOf('.');
    // Fractional seconds are padded to three digits before parsing, so "10:00:00Z" becomes
    // "10:00:00.000Z".
    if (zoneIndex < 0) {
      origTimeStr = origTimeStr.replace('Z', '.')
          .concat("000Z");
    } else {
      // offset counts the dot, the digits and the trailing Z, so ".5Z" gives 3 and two zeros are
      // inserted to make ".500Z", while ".123Z" gives 5 and is left alone.
      int offset = origTimeStr.length() - zoneIndex;
      if (offset < 5) {
        String replacement = "";
        for (int i = 0; i < 5 - offset; i++) {
          replacement = replacement + "0";
        }
        origTimeStr = origTimeStr.replace("Z", replacement + "Z");
      }
    }

    // The padded string is parsed as UTC and rendered in the device default zone; a string that
    // still does not fit isoDateFormat throws ParseException to the caller.
    SimpleDateFormat sdf = new SimpleDateFormat(isoDateFormat, Locale.getDefault());
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    Date date = sdf.parse(origTimeStr);
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ", Locale.getDefault())
        .format(date);
  }
}
