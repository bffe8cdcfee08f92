/*
 * Parses a JSON string into a Date by trying several patterns in turn, and throws a
 * JsonParseException that lists all of them when none matches.
 */
package com.veldetro.api.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class DateAdapter implements JsonDeserializer<Date> {

    /**
     * Order matters, because the first pattern that parses wins and parse(String) need not consume
     * the whole input; a time without a fraction fails the first two and matches the third.
     */
    private static final String[] dateFormats = {"yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        for (String format : dateFormats) {
            try {
                // A fresh formatter per attempt means no SimpleDateFormat state is shared between
                // threads.
                return new SimpleDateFormat(format, Locale.US).parse(json.getAsString());
            } catch (ParseException e) {
                // try the next format
            }
        }
        throw new JsonParseException("Unparseable date: \"" + json.getAsString() + "\". Supported formats: \n" + Arrays.toString(dateFormats));
    }
}
