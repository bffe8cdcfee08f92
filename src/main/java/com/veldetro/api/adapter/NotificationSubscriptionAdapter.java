/*
 * Translates a notification subscription JSON object into a ScheduleRule by reusing the rule's
 * generic fields: id as summary, display name as name, is_enabled as valid, event and channel
 * names as boolean flags, and an optional details block for delay, device serial, zones, weekdays
 * and an alert structure id. Any exception stops parsing and is logged at debug level, and the
 * rule built up to that point is still returned.
 */
package com.veldetro.api.adapter;

import com.veldetro.api.client2.Logger;
import com.veldetro.schedule.model.ScheduleRule;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class NotificationSubscriptionAdapter implements JsonDeserializer<ScheduleRule> {

    private Logger logger;

    public NotificationSubscriptionAdapter(Logger logger) {
        super();
        this.logger = logger;
    }

    private ScheduleRule parseSubscription(JsonObject jsonObject) {
        ScheduleRule subscription = new ScheduleRule();

        try {
            // Set first so it holds even if parsing fails later; the repeating check at the end
            // reads it.
            subscription.setAllDays(false);
            subscription.setSummary(jsonObject.get("id").getAsString());
            subscription.setName(jsonObject.get("display_name").getAsString());
            subscription.setValid(jsonObject.get("is_enabled").getAsBoolean());
            JsonElement sub = jsonObject.get("subscription_notification_type");
            // Active only when the type field exists and equals that exact string; this comparison
            // is case-sensitive, unlike the event and channel names below.
            subscription.setActive(sub != null && "NestSmartAlertSubscription".equals(sub.getAsString()));

            // handle notification events
            if (jsonObject.has("notification_events")) {
                JsonArray events = jsonObject.getAsJsonArray("notification_events");
                // Flags are only ever set to true, so duplicates and order do not matter; for
                // example ["OPEN", "off"] sets both the after and the before flag.
                for (int x = 0; x < events.size(); x++) {
                    String event = events.get(x).getAsString();
                    if (event.equalsIgnoreCase("open") || event.equalsIgnoreCase("on") || event.equalsIgnoreCase("motion_detected")) {
                        subscription.setAfterEvent(true);
                    }
                    if (event.equalsIgnoreCase("closed") || event.equalsIgnoreCase("off")) {
                        subscription.setBeforeEvent(true);
                    }
                    if (event.equalsIgnoreCase("stopped")) {
                        subscription.setDuringEvent(true);
                    }
                }
            }

            // handle notification types
            if (jsonObject.has("notification_types")) {
                JsonArray types = jsonObject.getAsJsonArray("notification_types");
                // push_notification maps to notify and Email to recurring, both compared
                // case-insensitively.
                for (int x = 0; x < types.size(); x++) {
                    String _type = types.get(x).getAsString();
                    if (_type.equalsIgnoreCase("push_notification")) {
                        subscription.setNotify(true);
                    }
                    if (_type.equalsIgnoreCase("Email")) {
                        subscription.setRecurring(true);
                    }
                }
            }

            // optional details block
            if (jsonObject.has("details")) {
                JsonObject details = jsonObject.getAsJsonObject("details");
                // Both keys are required once details exists; a missing one throws a
                // NullPointerException that the catch logs.
                subscription.setMinutes(details.get("notification_delay_minutes").getAsInt());
                subscription.setLabel(details.get("device_serial_number").getAsString());

                if (details.has("nest_zones")) {
                    JsonArray zones = details.getAsJsonArray("nest_zones");
                    // Zone names are copied in order into a new array that replaces the rule's
                    // values.
                    String[] zoneaSet = new String[zones.size()];
                    for (int x = 0; x < zones.size(); x++) {
                        zoneaSet[x] = zones.get(x).getAsString();
                    }
                    subscription.setValues(zoneaSet);
                }

                // weekly schedule entries
                if (details.has("schedule")) {
                    JsonArray schedule = details.getAsJsonArray("schedule");
                    // Each entry overwrites the start and end seconds, so the last entry's times
                    // remain, while every entry adds its day; for example start "08:00" gives
                    // 28800 and "Tuesday" sets days[1].
                    for (int x = 0; x < schedule.size(); x++) {
                        JsonObject store = schedule.get(x).getAsJsonObject();
                        String startTime = store.get("start_time").getAsString();
                        String endTime = store.get("end_time").getAsString();
                        String day = store.get("day").getAsString();

                        subscription.setStartSecond(ScheduleUtils.parseTimeToSeconds(startTime));
                        subscription.setEndSecond(ScheduleUtils.parseTimeToSeconds(endTime));

                        int days = ScheduleUtils.indexOfDay(day);
                        // Unrecognised day names give -1 and are skipped.
                        if (days > -1) {
                            subscription.getDays()[days] = true;
                        }
                    }
                }

                // handle smart alerts
                if (subscription.isActive()) {
                    // Read only for active rules; a missing structure_id becomes an empty string,
                    // while a missing alert object throws into the catch.
                    JsonObject alert = details.getAsJsonObject("nest_smart_alert");
                    subscription.setExtra(alert.get("structure_id") != null ? alert.get("structure_id").getAsString() : "");
                }
            }
            // 00:00 to 23:59
            subscription.setRepeating(subscription.getStartSecond() == 0
                    && subscription.getEndSecond() == (24 * 60 * 60) - 60
                    && subscription.isAllDays());
        } catch (Exception e) {
            logger.debug(getClass().getCanonicalName(), "Parsing error " + e);
        }

        return subscription;
    }

    @Override
    public ScheduleRule deserialize(JsonElement value, Type type, JsonDeserializationContext context) {
        return parseSubscription(value.getAsJsonObject());
    }
}
