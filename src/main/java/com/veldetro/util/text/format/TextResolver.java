package com.veldetro.util.text.format;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Dates and times as text in the device's locale and 12/24-hour setting.
 */
public final class TextResolver {

    /**
     * A time of day given as seconds past midnight, e.g. 3600 gives "1:00 AM" or "01:00".
     */
    public static String formatTime(Context context, int seconds) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.SECOND, seconds);
        return formatTime(context, cal);
    }

    public static String formatTime(Context context, Calendar cal) {
        return DateFormat.getTimeFormat(context).format(cal.getTime());
    }

    public static String formatDate(Context context, Calendar cal) {
        return DateFormat.getDateFormat(context).format(cal.getTime());
    }

    public static String formatDateTime(Context context, Calendar cal) {
        return formatDate(context, cal) + " " + formatTime(context, cal);
    }
}
