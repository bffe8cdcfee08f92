/*
 * Adapts a Schedule into an automation rule whose slots each pair a device with a command, and
 * converts it to and from two JSON layouts. parseJson fills the inherited fields from one layout
 * and toJson writes that same layout back. toApiJson emits a lowercase, snake_case layout keyed by
 * device serial. Each slot stores its command as uppercased localized text, which is turned back
 * into an API word through the parallel commands and getCommandNames arrays. The inherited fields
 * are reused: name holds the rule Id, title its Name, selected the email flag, allDay the push
 * flag, summary the time zone id and count the time of day in seconds.
 */
package com.veldetro.myq.device;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.adapter.ScheduleUtils;
import com.veldetro.schedule.model.Schedule;
import com.veldetro.logging.AppLogger;
import com.veldetro.logging.AppLogger.LogLevel;
import com.veldetro.myq.adapter.MapEntryAdapter;
import com.veldetro.myq.veldetro.R;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AutomationRule - Schedule whose device states carry localized command names.
 */

public class AutomationRule extends Schedule implements Serializable {

    /**
     * Fallback time zone that both serializers write when summary is empty; fromRule replaces it
     * with its second argument.
     */
    private String defaultTimeZone = AppServices.getAppState().getDefaultTimeZone();

    /**
     * API command words. Entry n must stay aligned with entry n of getCommandNames, because both
     * lookups translate by shared index.
     */
    private static final String[] commands = {
            "open", "close",
            "turnon", "turnoff",
            "home", "away" };

    /**
     * Copies the schedule fields and slots from rule. For each slot whose day field names a known
     * device, it stores that device's display name in startTime. It also converts each slot's
     * endTime command into display text in note, and an unrecognised command leaves note empty.
     */
    public static AutomationRule fromRule(Schedule rule, String account) {
        AutomationRule ar = new AutomationRule();

        ar.setDefaultTimeZone(account);
        ar.setName(rule.getName());
        ar.setTitle(rule.getTitle());
        ar.setEnabled(rule.isEnabled());
        ar.setSummary(rule.getSummary());
        ar.setCount(rule.getCount());
        ar.setAllDay(rule.isAllDay());
        ar.setSelected(rule.isSelected());
        ar.setDayText(rule.getDayText());
        ar.setDays(rule.getDays());

        ar.setRules(rule.getRules());
        for(ScheduleSlot slot : ar.getRules()) {
            Device2 device = AppServices.getSessionManager().getDeviceById(slot.getDay());
            if (device != null) {
                slot.setStartTime(device.getDisplayName(AppServices.getApplication().getApplicationContext()));
            }
            slot.setNote(toDisplayCommand(slot.getEndTime()));
        }
        return ar;
    }

    /**
     * Maps an API word to its localized label by index, ignoring case. For example, "turnoff"
     * matches index 3 and returns the To_Off string uppercased in the default locale. Any word not
     * in commands yields "".
     */
    private static String toDisplayCommand(String cmd) {
        String[] command = getCommandNames();
        for (int n = 0; n < commands.length; ++n) {
            if (commands[n].equalsIgnoreCase(cmd)) {
                return command[n].toUpperCase(Locale.getDefault());
            }
        }
        return "";
    }

    /**
     * Inverse of toDisplayCommand. The uppercased note still matches its resource string because
     * equalsIgnoreCase ignores case, and the API word at the same index is returned, or "" when
     * nothing matches.
     */
    private String toApiCommand(String cmd) {
        String[] command = getCommandNames();
        for (int n = 0; n < command.length; ++n) {
            if (command[n].equalsIgnoreCase(cmd)) {
                return commands[n];
            }
        }
        return "";
    }

    private void setDefaultTimeZone(String account) {
        defaultTimeZone = account;
    }

    /**
     * Built afresh on each call from the application resources, so the labels follow the current
     * language; the order must mirror commands.
     */
    private static String[] getCommandNames() {
        Resources resources = AppServices.getApplication().getApplicationContext().getResources();
        return new String[]{
                resources.getString(R.string.To_Open),
                resources.getString(R.string.To_Close),
                resources.getString(R.string.To_On),
                resources.getString(R.string.To_Off),
                resources.getString(R.string.NestHome),
                resources.getString(R.string.NestAway),
        };
    }

    /**
     * The server Id is kept in the inherited name field.
     */
    public String getId() {
        return name;
    }

    /**
     * Keeps at most one slot per device. A slot whose day matches the new slot's day, ignoring
     * case, is removed before the new one is appended, so a replaced device moves to the end of
     * the list.
     */
    public void addDeviceState(ScheduleSlot slot) {
        ScheduleSlot item = findDeviceState(slot.getDay());
        if (item != null) {
            rules.remove(item);
        }
        rules.add(slot);
    }

    /**
     * Fills the rule from the server layout. A JSONException is logged and stops parsing, and any
     * fields read before the failure keep their new values.
     */
    public void parseJson(JSONObject o) {
        setAllDays(false);
        try {
            name = o.getString("Id");
            title = o.getString("Name");
            enabled = o.getBoolean("Enabled");
            selected = o.getBoolean("EmailAlert");
            allDay = o.getBoolean("PushNotify");
            summary = o.getString("TimeZoneId"); // TimezoneId

            // This local rules array shadows the inherited list, which is why super.rules is used
            // below.
            JSONArray rules = o.getJSONArray("DeviceStates");
            for (int n = 0; n < rules.length(); ++n) {
                JSONObject rule = (JSONObject) rules.get(n);

                ScheduleSlot ss = new ScheduleSlot();
                ss.setIndex(rule.getInt("MyQDeviceId"));
                ss.setNote(toDisplayCommand(rule.getString("State")));
                // The slot is added before the device lookup, so a device missing from the session
                // stays in the list with only index and note set.
                super.rules.add(ss);

                // An id unknown to the session manager surfaces as a NullPointerException from
                // dev; catching it lets the remaining states still parse.
                try {
                    Device2 dev = AppServices.getSessionManager().getDevice(ss.getIndex());
                    ss.setStartTime(dev.getDisplayName(AppServices.getApplication().getApplicationContext()));
                    ss.setDay(dev.getDeviceId());
                } catch (NullPointerException ex) {
                    // ignore listed device not found
                }
            }

            JSONArray schedules = o.getJSONArray("Schedules");
            // Only the first schedule entry is read, and its Enabled flag overrides the top-level
            // one read above.
            if (schedules.length() > 0) {
                JSONObject sched = (JSONObject) schedules.get(0);

                JSONArray jsonDays = sched.getJSONArray("DaysOfWeek");
                for (int n = 0; n < jsonDays.length(); ++n) {
                    int day = ScheduleUtils.indexOfDay((String) jsonDays.get(n));
                    // Names for which indexOfDay gives a negative index are skipped rather than
                    // used to index days.
                    if (day > -1) {
                        days[day] = true;
                    }
                }
                setDayText(formatDays(days));
                count = ScheduleUtils.parseTimeToSeconds(sched.getString("TimeOfDay"));
                enabled = sched.getBoolean("Enabled");
            }
        } catch (JSONException e) {
            AppLogger.log(LogLevel.ERROR, this, Log.getStackTraceString(e));
        }
    }

    /**
     * Unlike findDeviceState, this comparison is case-sensitive.
     */
    public boolean hasDeviceState(String deviceId) {
        for (ScheduleSlot sl : rules) {
            if (sl.getDay().contentEquals(deviceId)) {
                return true;
            }
        }
        return false;
    }

    public ScheduleSlot findDeviceState(String deviceId) {
        for (ScheduleSlot sl : rules) {
            if (sl.getDay().equalsIgnoreCase(deviceId)) {
                return sl;
            }
        }
        return null;
    }

    /**
     * Writes the same layout that parseJson reads, and leaves Id out while name is empty.
     * TimeZoneId must parse as an integer, so a non-numeric summary or stripped default makes
     * Integer.parseInt throw NumberFormatException.
     */
    public JSONObject toJson(JSONObject o) throws JSONException {
        if (!TextUtils.isEmpty(this.name)) {
            o.put("Id", this.name);
        }
        o.put("Name", this.title);
        o.put("Enabled", this.enabled);
        o.put("EmailAlert", this.selected);
        o.put("PushNotify", this.allDay);
        if (TextUtils.isEmpty(this.summary)) {
            o.put("TimeZoneId", Integer.parseInt(MapEntryAdapter.stripDstSuffix(defaultTimeZone)));
        } else {
            o.put("TimeZoneId", Integer.parseInt(this.summary));
        }
        JSONArray states = new JSONArray();
        for (ScheduleSlot slot : rules) {
            JSONObject jss = new JSONObject();
            jss.put("State", toApiCommand(slot.getNote()));
            // Device ids are written as strings.
            jss.put("MyQDeviceId", String.valueOf(slot.getIndex()));
            states.put(jss);
        }
        o.put("DeviceStates", states);

        // A single schedule block is always written, even when no days are selected, and it
        // carries the time and the rule's enabled flag.
        JSONArray schedArray = new JSONArray();

        JSONObject stateBlock = new JSONObject();

        JSONArray days = new JSONArray();

        for (int n = 0; n < this.days.length; ++n) {
            if (this.days[n]) {
                days.put(ScheduleUtils.dayName(n));
            }
        }
        stateBlock.put("DaysOfWeek", days);
        stateBlock.put("TimeOfDay", ScheduleUtils.formatSecondsToTime(count));
        stateBlock.put("Enabled", this.enabled);

        schedArray.put(stateBlock);
        o.put("Schedules", schedArray);

        return o;
    }

    /**
     * Emits the snake_case layout. Keys are lowercased with Locale.US, so "Id" becomes "id"
     * whatever the device language. The two alert flags become notification_types tags, the time
     * zone is sent as text, and each device state is keyed by the slot's day field as
     * serial_number.
     */
    public JSONObject toApiJson(JSONObject o) throws JSONException {
        if (!TextUtils.isEmpty(this.name)) {
            o.put("Id".toLowerCase(Locale.US), this.name);
        }
        o.put("Name".toLowerCase(Locale.US), this.title);
        o.put("is_enabled", this.enabled);

        JSONArray tags = new JSONArray();
        if (selected) {
            tags.put("email");
        }
        if (allDay) {
            tags.put("push_notification");
        }
        o.put("notification_types", tags);

        if (TextUtils.isEmpty(this.summary)) {
            o.put("timezone", defaultTimeZone);
        } else {
            o.put("timezone", this.summary);
        }
        JSONArray states = new JSONArray();
        for (ScheduleSlot slot : rules) {
            JSONObject jss = new JSONObject();
            jss.put("State".toLowerCase(Locale.US), toApiCommand(slot.getNote()));
            jss.put("serial_number", slot.getDay());
            states.put(jss);
        }
        o.put("device_states", states);

        // Holds one entry per selected day, all sharing the same start_time. For example, with two
        // days set the array holds two objects that differ only in day; with no days set it is
        // empty.
        JSONArray days = new JSONArray();
        String time = ScheduleUtils.formatSecondsToTime(count);
        for (int n = 0; n < this.days.length; ++n) {
            if (this.days[n]) {
                JSONObject stateBlock = new JSONObject();
                stateBlock.put("start_time", time);
                stateBlock.put("day", ScheduleUtils.dayName(n));
                days.put(stateBlock);
            }
        }
        o.put("Schedules".toLowerCase(Locale.US), days);

        return o;
    }

    /**
     * Removes only the first slot whose day matches deviceId ignoring case; addDeviceState keeps
     * at most one slot per device anyway.
     */
    public void removeDeviceState(String deviceId) {
        ScheduleSlot sl = findDeviceState(deviceId);
        if (sl != null) {
            rules.remove(sl);
        }
    }
}
