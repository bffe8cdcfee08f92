package com.veldetro.common.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the cloud's timestamps. Patterns are tried in order: with a zone ("Z" or an offset) first,
 * then local times without one, which are read in the device's time zone.
 */
public class TimeFormatter {
    private static final String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXX", "yyyy-MM-dd'T'HH:mm:ssXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    /**
     * @return the instant, or null when no pattern matches
     */
    public Date parse(String text) {
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(toMillis(text));
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    private static String toMillis(String text) {
        Matcher m = Pattern.compile("\\.(\\d+)").matcher(text);
        if (!m.find()) return text;
        String digits = (m.group(1) + "00").substring(0, 3);
        return text.substring(0, m.start(1)) + digits + text.substring(m.end(1));
    }
}
