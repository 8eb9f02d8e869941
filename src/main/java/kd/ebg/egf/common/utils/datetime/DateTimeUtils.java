/*
 * Formats a date or a time of day in a given time zone.
 */
package kd.ebg.egf.common.utils.datetime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtils {

    public static String formatDate(Date date, TimeZone zone) {
        return format("yyyyMMdd", date, zone);
    }

    public static String formatTime(Date date, TimeZone zone) {
        return format("HHmmss", date, zone);
    }

    private static String format(String pattern, Date date, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(zone);
        return format.format(date);
    }
}
