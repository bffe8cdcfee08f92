/*
 * Deserializes a structure JSON object into a Schedule: Gson fills what it can map, then
 * parseStructure copies id, name, enabled flag and timezone into the schedule, turns notification
 * types into flags, adds one slot per device state and marks the weekdays found in the schedules
 * array. Only JsonParseException is caught and logged, leaving a partly filled schedule; other
 * exceptions propagate out of deserialize.
 */
package com.veldetro.api.adapter;

import com.veldetro.api.client2.Logger;
import com.veldetro.schedule.model.Schedule;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class StructureAdapter implements JsonDeserializer<Schedule> {

    private final Gson gson = new Gson();
    private Logger logger;

    public StructureAdapter(Logger logger) {
        super();
        this.logger = logger;
    }

    private Schedule parseStructure(JsonObject jsonObject) {
        Schedule schedule = gson.fromJson(jsonObject, Schedule.class);
        // Set before the try so it holds even when the parsing below fails.
        schedule.setAllDays(false);

        try {
            schedule.setName(jsonObject.get("id").getAsString());
            schedule.setTitle(jsonObject.get("name").getAsString());
            schedule.setEnabled(jsonObject.get("is_enabled").getAsBoolean());
            schedule.setSummary(jsonObject.get("timezone").getAsString());

            JsonArray ntypes = jsonObject.getAsJsonArray("notification_types");
            // The else-if gives each entry at most one flag: email sets selected and
            // push_notification sets allDay, both case-insensitive.
            for (int index=0; index<ntypes.size(); index++) {
                String ntype = ntypes.get(index).getAsString();
                if (ntype.equalsIgnoreCase("email")) {
                    schedule.setSelected(true);
                } else if (ntype.equalsIgnoreCase("push_notification")) {
                    schedule.setAllDay(true);
                }
            }

            // device states
            JsonArray states = jsonObject.getAsJsonArray("device_states");
            for (int c = 0; c<states.size(); c++) {
                JsonObject store = states.get(c).getAsJsonObject();
                // Each device state becomes a slot carrying the serial number in its day field and
                // the state text in its end time, appended to the schedule's existing rules.
                Schedule.ScheduleSlot slot = new Schedule.ScheduleSlot();
                slot.setDay(store.get("serial_number").getAsString());
                slot.setEndTime(store.get("state").getAsString());
                schedule.getRules().add(slot);
            }

            // the regular schedule
            JsonArray timings = jsonObject.getAsJsonArray("schedules");
            for (int c = 0; c<timings.size(); c++) {
                JsonObject rules = timings.get(c).getAsJsonObject();
                String startTime = rules.get("start_time").getAsString();
                String day = rules.get("day").getAsString();

                // Each entry overwrites the count, so the last schedule's start time in seconds
                // remains; for example "21:15" gives 76500.
                schedule.setCount(ScheduleUtils.parseTimeToSeconds(startTime));

                int days = ScheduleUtils.indexOfDay(day);
                if (days > -1) {
                    schedule.getDays()[days] = true;
                }
            }
            // Computed after the loop so the text reflects every day marked above.
            schedule.setDayText(Schedule.formatDays(schedule.getDays()));
        } catch (JsonParseException e) {
            logger.debug(getClass().getCanonicalName(), "Parsing error " + e);
        }

        return schedule;
    }

    @Override
    public Schedule deserialize(JsonElement value, Type type, JsonDeserializationContext context) {
        return parseStructure(value.getAsJsonObject());
    }
}
