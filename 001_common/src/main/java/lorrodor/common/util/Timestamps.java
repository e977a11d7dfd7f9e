/*
 * Each call builds its own UTC format and delegates to it.
 */
package lorrodor.common.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Writes and reads dates as ISO 8601 timestamps in UTC, such as 2004-05-17T09:30:00Z.
 */
public final class Timestamps {

    private Timestamps() {
    }

    public static String formatTimestamp(Date date) {
        return createFormat().format(date);
    }

    public static Date parseTimestamp(String text) throws ParseException {
        return createFormat().parse(text);
    }

    /**
     * Built on each call because SimpleDateFormat holds mutable state and is not thread-safe;
     * setting the zone to UTC is what makes the literal Z correct.
     */
    private static DateFormat createFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
