/*
 * Deserializes a camera event with a Gson that knows the injected CalendarAdapter, then sets its
 * source: a camera state change takes its own event type, other non-scene events take the
 * lowercased device_type when present, and the rest keep the source Gson parsed.
 */
package com.veldetro.api.adapter;

import com.veldetro.api.event.CameraEvent;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Locale;

public class DeviceStatusAdapter implements JsonDeserializer<CameraEvent> {

    private CalendarAdapter calendarAdapter;

    public DeviceStatusAdapter(CalendarAdapter calendarAdapter) {
        super();
        this.calendarAdapter = calendarAdapter;
    }

    @Override
    public CameraEvent deserialize(JsonElement json, Type type, JsonDeserializationContext context) {

        // A new Gson per call, built without this deserializer, parses into the type Gson asked
        // for and so does not recurse into this method.
        CameraEvent myqType = new GsonBuilder().registerTypeAdapter(Calendar.class, calendarAdapter).create().fromJson(json, type);
        if (myqType.isMyqCameraStateChange()) {
            myqType.setSource(myqType.getEventType());
            return myqType;
        }

        if (!myqType.isScene() && json.getAsJsonObject().has("device_type")) {
            myqType.setSource(json.getAsJsonObject().get("device_type").getAsString().toLowerCase(Locale.US));
        }

        return myqType;
    }
}
