package com.veldetro.util.text.format;

import com.veldetro.api.client2.Logger;
import com.veldetro.common.time.TimeFormatter;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar helpers: day checks against the device clock and parsing of the cloud's timestamps.
 */
public final class DateUtils {

    public static boolean isToday(Calendar cal) {
        return android.text.format.DateUtils.isToday(cal.getTimeInMillis());
    }

    public static boolean isYesterday(Calendar cal) {
        return android.text.format.DateUtils.isToday(
                cal.getTimeInMillis() + android.text.format.DateUtils.DAY_IN_MILLIS);
    }

    /**
     * An unreadable text gives the current time, as a new history item has.
     */
    public static Calendar parseDate(String text, TimeFormatter formatter) {
        Calendar cal = Calendar.getInstance();
        Date date = formatter.parse(text);
        if (date != null) {
            cal.setTime(date);
        }
        return cal;
    }

    /**
     * An unreadable text is logged and gives null.
     */
    public static Calendar toCalendar(String text, Logger logger) {
        Date date = new TimeFormatter().parse(text);
        if (date == null) {
            logger.error("DateUtils", "Unparseable date: " + text);
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }
}
