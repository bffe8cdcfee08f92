/*
 * Turns a server expiry timestamp into either an Expired label or an Expires label carrying the
 * formatted local time, and answers whether that moment has passed. Both paths parse with the same
 * pattern, read as UTC. A string that fails to parse logs an error and counts as time zero, so it
 * is reported as expired.
 */
package com.veldetro.myq.network;

import static com.veldetro.logging.AppLogger.LogLevel.ERROR;

import android.content.Context;
import android.util.Log;

import com.veldetro.util.text.format.TextResolver;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.veldetro.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ExpirationUtils
{
    public static String getExpiryText(Context context, String expirationTime)
    {
        long expirationTimeMsec = 0;
        // Parse the date into a useful format
        SimpleDateFormat sdf_iso8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", java.util.Locale.US);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss.SSS", java.util.Locale.US);
        sdf.setTimeZone(TimeZone.getDefault());
        sdf_iso8601.setTimeZone(TimeZone.getTimeZone("UTC"));
        String expirationTimeText = "";
        try
        {
            // The text must match year-month-day, a literal T, hours, minutes, seconds and
            // three-digit milliseconds; the result is an absolute instant taken as UTC.
            Date date = sdf_iso8601.parse(expirationTime);

            expirationTimeMsec = date.getTime();

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Formatting uses a Calendar built in the default time zone, so the label shows the
            // device's local time.
            expirationTimeText = TextResolver.formatDateTime(context, cal);
        }
        catch(ParseException e)
        {
            AppLogger.log(ERROR, "parse date failed " + Log.getStackTraceString(e));
        }

        // Get current time
        long currentTimeMsec = System.currentTimeMillis();

        // An expiry exactly equal to the current millisecond is still reported as not expired.
        if(currentTimeMsec > expirationTimeMsec)
        {
            // Expired
            return context.getString(R.string.Expired);
        }
        else
        {
            return context.getString(R.string.Expires, expirationTimeText);
        }
    }

    public static boolean isExpired(String expirationTime)
    {
        long expirationTimeMsec = parseTime(expirationTime);

        // Get current time
        long currentTimeMsec = System.currentTimeMillis();

        return currentTimeMsec > expirationTimeMsec;
    }

    private static long parseTime(String expirationTime)
    {
        // Zero stays the result on parse failure, which isExpired then treats as long past.
        long expirationTimeMsec = 0;
        // Parse the date into a useful format
        SimpleDateFormat sdf_iso8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", java.util.Locale.US);
        sdf_iso8601.setTimeZone(TimeZone.getTimeZone("UTC"));
        try
        {
            Date date = sdf_iso8601.parse(expirationTime);
            expirationTimeMsec = date.getTime();
        }
        catch(ParseException e)
        {
            AppLogger.log(ERROR, "parse date failed " + Log.getStackTraceString(e));
        }
        return expirationTimeMsec;
    }
}
