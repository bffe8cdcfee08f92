/*
 * Converts between HH:mm strings and seconds since midnight, and between day names and indexes
 * from Monday as 0 to Sunday as 6.
 */
package com.veldetro.api.adapter;

import java.util.Locale;

public final class ScheduleUtils {

    private static final String[] dayNames = new String[]{"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    /**
     * Uses only hours and minutes: "07:30" and "07:30:45" both give 27000; fewer than two parts
     * gives 0, and non-numeric parts throw NumberFormatException.
     */
    public static int parseTimeToSeconds(String offset) {
        int total = 0;
        String[] parts = offset.split(":");
        int len = parts.length;
        if (len >= 2) {
            total = Integer.parseInt(parts[0]) * 60 * 60;
            total += Integer.parseInt(parts[1]) * 60;
        }
        return total;
    }

    /**
     * Drops leftover seconds and does not wrap hours: 27000 gives "07:30" and 90000 gives "25:00".
     */
    public static String formatSecondsToTime(int seconds) {
        int minutes = seconds / 60;
        int hours   = minutes / 60;
        minutes  -= hours * 60;
        return String.format(Locale.US, "%02d:%02d", hours, minutes);
    }

    /**
     * Case-insensitive, so "sunday" gives 6.
     */
    public static int indexOfDay(String day) {
        for (int x=0; x<dayNames.length; x++) {
            if (day.equalsIgnoreCase(dayNames[x])) {
                return x;
            }
        }

        // otherwise -1
        return -1;
    }

    /**
     * An index of 7 or more gives an empty string, while a negative index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String dayName(int day) {
        return day < dayNames.length ? dayNames[day] : "";
    }

}
