/*
 * Converts Calendar values to and from JSON strings: serialization writes the time to the second
 * through one shared formatter, and deserialization passes the string and the logger to
 * DateUtils.toCalendar.
 */
package com.veldetro.api.adapter;

import com.veldetro.api.client2.Logger;
import com.veldetro.util.text.format.DateUtils;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarAdapter implements JsonDeserializer<Calendar>, JsonSerializer<Calendar> {

    /**
     * The pattern has no milliseconds and no zone, so output is in the formatter's default time
     * zone; one instance is shared by all adapters and threads, hence the lock in format.
     */
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    private Logger logger;

    public CalendarAdapter(Logger logger) {
        super();
        this.logger = logger;
    }

    private String format(Calendar date) {
        // SimpleDateFormat keeps mutable internal state, so calls on the shared instance must not
        // run concurrently.
        synchronized (dateFormat) {
            return dateFormat.format(date.getTime());
        }
    }

    @Override
    public JsonElement serialize(Calendar date, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(format(date));
    }

    @Override
    public Calendar deserialize(JsonElement value, Type type, JsonDeserializationContext context) {
        return DateUtils.toCalendar(value.getAsString(), logger);
    }

}
