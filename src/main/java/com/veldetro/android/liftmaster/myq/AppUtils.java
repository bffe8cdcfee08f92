package com.veldetro.android.liftmaster.myq;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldetro.api.ApiConfig;
import com.veldetro.util.text.format.DateUtils;
import com.veldetro.util.text.format.TextResolver;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.device.ChildDevice;
import com.veldetro.myq.device.Device;
import com.veldetro.myq.device.type.DeviceCodes;
import com.veldetro.myq.veldetro.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers. Several of them read AppServices, so they need AppServices.init() to have run.
 */
public class AppUtils
{
    /**
     * Iterates through the list of timezones and determines if there is an existing timezone based on the
     * current system timezone settings. If there are duplicate offset timezones, then an attempt is made to
     * match the city part of the currently set default timezone ID. If nothing matches by city or ID, the
     * first offset match is returned (or 0 if there is none).
     * @param timezones Timezones to search.
     * @return Index of the matching timezone.
     */
    public static int findMatchingTimeZone(ArrayList<ChildDevice> timezones) {
        //Gets the current timezones attributes based on the phones settings
        TimeZone currentTimeZone = new GregorianCalendar().getTimeZone();
        // The raw offset leaves out daylight saving. It is converted from milliseconds to seconds
        // and then to minutes to compare with getUtcOffsetMinutes(): -28800000 ms becomes -28800
        // s, then -480 minutes.
        long tzOffset = currentTimeZone.getRawOffset();
        tzOffset = TimeUnit.SECONDS.convert(tzOffset, TimeUnit.MILLISECONDS);
        //variable for storing the actual offset
        long actualTzOffset = tzOffset / 60;
        //index of the timezone that matches
        int m = 0;
        //bool for checking if a match has been made on the daylight saving setting.
        boolean hasPrimaryMatch = false;

        //iterate through each timezone to see if any match
        for (int t = 0; t < timezones.size(); t++)
        {
            ChildDevice zone = timezones.get(t);

            //check for offset match
            if (zone.getUtcOffsetMinutes() == actualTzOffset)
            {
                // Each offset match replaces m until a zone with matching daylight-saving use is
                // found. So m ends on that zone, or on the last offset match when none has
                // matching daylight-saving use.
                if(!hasPrimaryMatch)
                    m = t;

                //Gets the user settings on the default timezone
                String timeZoneId = TimeZone.getDefault().getID();

                //check for a match of Date setting to one of the UTC offset matches
                if (currentTimeZone.useDaylightTime() == zone.isUseDaylightSavingsTime())
                    hasPrimaryMatch = true;

                //check timezone display name for a match with current timezone
                if(timeZoneId.split("/").length > 1)
                {
                    // Only the second ID segment is used. "America/Los_Angeles" gives
                    // "Los_Angeles", so the zone name needs the underscore to match, and
                    // "America/Argentina/Buenos_Aires" gives "Argentina".
                    String city = timeZoneId.split("/")[1];
                    if (zone.getName().contains(city))
                    {
                        m = t;
                        break;
                    }
                }
            }
            //check to see if the timezone ID is a direct match.
            else if(currentTimeZone.getID().equalsIgnoreCase(zone.getId()))
            {
                // A direct ID match is only tested on zones whose offset differs. It stops the
                // search and overrides any earlier offset match.
                m = t;
                break;
            }
        }

        // 0 for an empty list or no match, which looks the same as a match at index 0.
        return m;
    }

    /**
     * Inserts a bold value into a format string and parses the result as HTML.
     */
    public static Spanned formatBoldHtml(String format, String value)
    {
        // format needs a %s placeholder for value. Characters in value are parsed as HTML together
        // with the bold tags.
        String html = String.format(format, "<b>" + value + "</b>");
        // The two-argument form only exists from Android N. Older versions use the one-argument
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        return Html.fromHtml(html);
    }

    // Falls back to the first supported language.
    public static String getLanguageCode() {
        String language = Locale.getDefault().getLanguage();
        // ApiConfig.languages must hold at least one entry, or get(0) below throws.
        List<String> languages = Arrays.asList(ApiConfig.languages);
        if(!languages.contains(language)) {
            language = languages.get(0);
        }
        return language;
    }

    /**
     * Formats a duration as text.
     * @param duration duration to format
     * @return formatted string, or an empty string for negative values
     */
    public static String formatDuration(int duration)
    {
        // Zero is formatted. Only negative durations give an empty string.
        return duration > -1 ? TextResolver.formatTime(AppServices.getApplication(), duration) : "";
    }

    public static String formatDay(Context context, Calendar cal) {
        String day;
        // Today wins over yesterday, and anything older is shown as a formatted date.
        if(DateUtils.isToday(cal)){
            day = context.getString(R.string.Today);
        }else if(DateUtils.isYesterday(cal)){
            day = context.getString(R.string.Yesterday);
        }else{
            day = TextResolver.formatDate(context, cal);
        }
        return day;
    }

    /**
     * Surround a string with double quotes.
     *
     * @param str String to quote.
     * @return the quoted string
     */
    public static String quote(String str)
    {
        return "\"" + str + "\"";
    }

    /**
     * The result is never longer than charCount: truncate("Garage Door", 8) gives "Garag...". A
     * charCount below 3 makes substring throw once the string is longer than charCount.
     */
    public static String truncate(String str, int charCount)
    {
        // null for a null or empty string
        if (TextUtils.isEmpty(str)) return null;

        // return truncated to charCount or less
        if (charCount >= str.length())
            return str.substring(0, str.length());
        else if (str.length() > charCount) // add ellipsis
            return str.substring(0, charCount-3) + "...";
        else // not reached
            return null;
    }

    /**
     * This method does nothing if the item is null.
     */
    public static void updateMenuVisibility(MenuItem item)
    {
        if(item == null)
            return;

        // The item is shown only while account selection is required, and hidden otherwise.
        item.setVisible(AppServices.getAppState().isAccountSelectionRequired());
    }

    /**
     * Make a bullet-pointed list, super simple way to do formatting.
     *
     * @param view View
     * @param linearLayoutId Linear layout list container id.
     * @param inflater  Inflater
     * @param items Items to add to list
     * @param type Used by item view 'R.id.text_bullet_point'.
     */
    public static void addBulletPoints(View view, int linearLayoutId, LayoutInflater inflater, String[] items, String type)
    {
        // Rows are appended after any existing children. Every row gets the same type text as its
        // bullet marker.
        LinearLayout linearLayout = (LinearLayout)view.findViewById(linearLayoutId);

        for (String item : items)
        {
            View v = inflater.inflate(R.layout.item_bullet_pointed_listitem, linearLayout, false);
            TextView bulletPoint = (TextView)v.findViewById(R.id.text_bullet_point);
            bulletPoint.setText(type);

            TextView body = (TextView)v.findViewById(R.id.text_bullet_item);
            body.setText(item);

            linearLayout.addView(v);
        }
    }

    /**
     * Checks whether this app's package runs in a foreground process.
     *
     * @param context Context to associate with this check.
     * @return True if app is found in foreground.
     */
    public static boolean isAppInForeground(Context context)
    {
        // A null ActivityManager is reported as background. Only processes at foreground
        // importance whose package list holds this package count.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if(activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : appProcess.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            AppLogger.debug(AppUtils.class.getSimpleName(), "App is in foreground.");
                            return true;
                        }
                    }
                }
            }
        }
        AppLogger.debug(AppUtils.class.getSimpleName(), "App is in background.");
        return false;
    }

    /**
     * Assumes a non-null content tag. A null device allows every screen.
     */
    public static boolean canAccessScreen(SessionActivity activity, Device device)
    {
        boolean result = true;
        String tag = activity.getContentTag();

        if(device != null)
        {
            // Places-only access allows just the "places" screen. Manageable access allows every
            // screen except device and user management.
            if (device.getPrimaryRole().isGuest())
                result = tag.contentEquals("places");
            else if(device.getPrimaryRole().isFamily())
                result = !tag.contentEquals("manage_devices")
                && !tag.contentEquals("manage_users");
        }

        return result;
    }

    /**
     * Remap a hub string resource identifier to the gateway / places wording when v5 is not enabled.
     * @param stringId String resource identifier to remap.
     * @return Updated string resource identifier
     */
    public static int remapHubStringId(int stringId)
    {
        // With v5 enabled, every ID comes back unchanged.
        boolean enableV5 = AppServices.getPreferences().isV5Enabled();

        if (!enableV5)
        {
            switch (stringId)
            {
                case R.string.Hub_Info:
                    stringId = R.string.GatewayInfoNavLabel;
                    break;
                case R.string.Add_New_Hub:
                case R.string.Add_a_Hub:
                    stringId = R.string.AddNewGatewayNavLabel;
                    break;
                case R.string.Devices:
                case R.string.Hubs:
                    stringId = R.string.PlacesTabBarLabel;
                    break;
                case R.string.Hub_Name:
                    stringId = R.string.Place_Name;
                    break;
                case R.string.Device_Management:
                    stringId = R.string.ManagePlacesNavLabel;
                    break;
                case R.string.RemoveHubConfirmMessage:
                    stringId = R.string.RemoveGatewayConfirmMessage;
                    break;

                // IDs without a mapping are logged and returned unchanged.
                default:
                    AppLogger.log(AppLogger.LogLevel.ERROR, "Unexpected resId");
            }
        }

        return stringId;
    }

    public static long parseUtcTimestamp(String s)
    {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. The
        // text has no zone part, so it is read as UTC, and trailing text after the seconds is
        // ignored.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Stays 0 when parsing fails, the same value as the epoch.
        long millis = 0;

        try {
            Date date = sdf.parse(s);
            millis = date.getTime();
        } catch (ParseException e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, "parse failed " + Log.getStackTraceString(e));
        }

        return millis;
    }

    public static String getAppUuid()
    {
        String result = AppServices.getPreferences().getOrCreateAppUuid();
        return result;
    }

    public static String getDeviceModel()
    {
        // Falls back to the product name when the model string is empty.
        return (!TextUtils.isEmpty(Build.MODEL)) ? Build.MODEL : Build.PRODUCT;
    }

    /**
     * Takes the first letters of the first and last space-separated words: "Ada King Lovelace"
     * gives "AL", a single word gives one letter, and empty or null gives "".
     */
    public static String getInitials(String name)
    {
        String result = "";

        if (!TextUtils.isEmpty(name))
        {
            String[] parts = name.trim().split(" ");

            if(parts.length > 0 && !parts[0].isEmpty())
                result += parts[0].charAt(0);

            if(parts.length > 1 && !parts[parts.length - 1].isEmpty())
                result += parts[parts.length - 1].charAt(0);
        }
        return result;
    }

    public static int getLanguageStringRes(String code)
    {
        // English
        int res = R.string.en;
        // A null or unrecognized code keeps the English resource.
        if (code != null)
        {
            if (code.equals("en"))
                res = R.string.en;
            else if (code.equals("es"))
                res = R.string.es;
            else if (code.equals("de"))
                res = R.string.de;
            else if (code.equals("fr"))
                res = R.string.fr;
            else if (code.equals("nl"))
                res = R.string.nl;
        }
        return res;
    }


    /**
     * Returns a string containing the tz database timezone ID, such as "America/Los_Angeles".
     *
     * @return The tz database timezone id
     */
    public static String getTimeZoneId()
    {
        String localTimeZone = TimeZone.getDefault().getID();
        return localTimeZone;
    }

    /**
     * Determines the region type from the locale's country.
     * @return 4 for NZ, 3 for AU or a special build, else 1.
     */
    public static int getRegionType()
    {
        int result = 1;
        // Reads the country from the resource configuration, not from Locale.getDefault().
        String countryCode = AppServices.getApplication().getResources().getConfiguration().locale.getCountry();

        // NZ is checked first, so it yields 4 even on a special build.
        if(countryCode.equalsIgnoreCase("NZ"))
            result = 4;
        else if(countryCode.equalsIgnoreCase("AU") || AppConfig.ENVIRONMENT.isSpecialBuild())
            result = 3;
        else
            result = 1;

        return result;
    }

    /**
     * @param gatewayId Gateway serial number.
     * @return A gateway product prefix.
     */
    public static String getGatewayType(String gatewayId)
    {
        String result = "";

        // Null or shorter than 10 characters gives "".
        if (gatewayId != null && gatewayId.length() >= 10)
        {
            // The product type is the first two characters after an optional "GW" prefix.
            String code = gatewayId.contains("GW") ? gatewayId.substring(2, gatewayId.length()) : gatewayId;
            // When "GW" appears anywhere in the ID, the first two characters are cut before taking
            // the code: "GW12345678" gives "12". Groups are tested in this order, so a code listed
            // in several groups takes the first one, and unknown codes fall to "ethernetgateway".
            code = code.substring(0, 2);

            if(DeviceCodes.codeGroupFour.contains(code))
                result = "wifigdogateway";
            else if (DeviceCodes.codeGroupTwo.contains(code))
                result = "smarthub";
            else if (DeviceCodes.codeGroupFive.contains(code))
                result = "wifirjo";
            else if (DeviceCodes.codeGroupThree.contains(code))
                result = "homebridge";
            else if (DeviceCodes.codeGroupOne.contains(code))
                result = "hub";
            else
                result = "ethernetgateway";
        }

        return result;
    }

    /**
     * A simple parser to strip surrounding double quotes.
     * @param value A string to strip quotes from.
     * @return A non-null string.
     */
    public static String stripQuotes(String value)
    {
        String result = "";

        if(!TextUtils.isEmpty(value))
        {
            result = value;
            int length = result.length();

            // Removes one pair only, and only when the string both starts and ends with a quote. A
            // lone '"' is returned unchanged.
            if(length > 1 && result.charAt(0) == '"' && result.charAt(length - 1) == '"')
                result = result.substring(1, length - 1);
        }

        return result;
    }

    /**
     * @return True if the region type is 4 or 3, or this is a special build.
     */
    public static boolean isSpecialRegion()
    {
        int type = AppUtils.getRegionType();
        return type == 4 || type == 3 || AppConfig.ENVIRONMENT.isSpecialBuild();
    }

    /**
     * Formats a raw SSID into a user readable name
     *
     * @param ssid The SSID of the device.
     * @return a user readable device name.
     */
    public static String formatDeviceName(String ssid)
    {
        final int CHAR_LENGTH = 3;
        String result = "";

        // Device should adhere to this length / pattern.
        if (!TextUtils.isEmpty(ssid) && ssid.length() >= 10)
        {
            // Uses the last three characters: an SSID of at least 10 characters ending in "A1B"
            // becomes "MyQ-A1B".
            String sub = ssid.substring(ssid.length() - CHAR_LENGTH);
            result = "MyQ" + "-" + sub;
        }

        return result;
    }
}
