/*
 * Extends ScheduleRule so one alert rule can be filled from a device, copied from another rule, or
 * parsed from Web API rule JSON, then written out as Web API rule JSON or as Nest notification
 * JSON. Most steps find the rule's device by passing the label to Device2.findDevice, so the label
 * must hold a serial number that lookup recognizes. fromSetting and toNotificationJson share state
 * through that device: fromSetting marks camera zones active on it and toNotificationJson reads
 * them back. parseFromJson and toRuleJson convert ticks, durations and action names in opposite
 * directions.
 */
package com.veldetro.myq.device;

import android.content.Context;
import android.util.Log;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.adapter.ScheduleUtils;
import com.veldetro.myq.device.type.NestCamDevice;
import com.veldetro.schedule.model.ScheduleRule;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper class for {@link ScheduleRule} with added functionality.
 */
public class Alert extends ScheduleRule implements Serializable {

    /**
     * Skips initDefaults, so fromSetting starts from bare ScheduleRule fields and then copies each
     * one across.
     */
    public Alert() {
    }

    /**
     * initDefaults runs first so the device values below override it. The label holds the serial
     * number, later used to find the device again, and the priority holds the MyQDeviceId. A null
     * device leaves only the defaults.
     */
    public Alert(Device2 d) {
        initDefaults();
        if (d != null) {
            this.notes = d.getAttribute("desc", "Light");
            this.setDescription(d.getName());
            this.setLabel(d.getSerialNumber());
            this.setType(d.getVersion());
            this.setPriority(d.getRank());
        }
    }

    public Alert(String notes, String description, String label, int priority, int type) {
        initDefaults();
        this.notes = notes;
        this.setDescription(description);
        this.setLabel(label);
        this.setPriority(priority);
        this.setType(type);
    }

    /**
     * Checks the timing flags in a fixed order (after, before, during), so a rule with all three
     * set yields up to three events. If no device matches the label the array is empty. For an
     * after-event the first matching kind wins (light, then openable, then camera), and a device
     * of none of these kinds adds nothing.
     */
    private JSONArray getNotificationEvents() {
        JSONArray array = new JSONArray();
        Device2 d = Device2.findDevice(this.getLabel());
        if (d != null) {
            if (isAfterEvent()) {
                String event;
                if (d.isLight()) {
                    event = "on";
                    array.put(event);
                } else if (d.isOpenable()) {
                    event = "open";
                    array.put(event);
                } else if (d.isCamera()) {
                    event = "motion_detected";
                    array.put(event);
                }
            }

            if (isBeforeEvent()) {
                // Every device kind except a light gets "closed", cameras included.
                String event = "closed";
                if (d.isLight()) {
                    event = "off";
                }
                array.put(event);
            }

            if (isDuringEvent()) {
                String event = "stopped";
                array.put(event);
            }
        }
        return array;
    }

    /**
     * After copying, the type is replaced by the device's version whenever the label finds a
     * device.
     */
    public static Alert fromSetting(ScheduleRule setting) {
        Alert alert = new Alert();

        alert.setId(setting.getId());
        alert.setName(setting.getName());
        alert.setDescription(setting.getDescription());
        alert.setLabel(setting.getLabel());
        alert.setType(setting.getType());
        alert.setPriority(setting.getPriority());
        alert.setIndex(setting.getIndex());
        alert.setCode(setting.getCode());
        alert.setValues(setting.getValues());
        alert.setDays(setting.getDays());
        alert.setSummary(setting.getSummary());
        alert.setAfterEvent(setting.isAfterEvent());
        alert.setBeforeEvent(setting.isBeforeEvent());
        alert.setDuringEvent(setting.isDuringEvent());
        alert.setMinutes(setting.getMinutes());
        alert.setRepeating(setting.isRepeating());
        alert.setStartSecond(setting.getStartSecond());
        alert.setEndSecond(setting.getEndSecond());
        alert.dayPattern = setting.getDayPattern();
        alert.setRecurring(setting.isRecurring());
        alert.setNotify(setting.isNotify());
        alert.setValid(setting.isValid());
        alert.setActive(setting.isActive());
        alert.setExtra(setting.getExtra());

        Device2 d = Device2.findDevice(alert.getLabel());
        if (d != null) {
            alert.setType(d.getVersion());
            // Need to manually set camera zones
            if (d.isCamera()) {
                // This changes the shared device, not the alert: streaming follows the valid flag
                // and each value is taken as a zone id and marked active, which toNotificationJson
                // later sends as nest_zones. Zones not listed keep their current active state.
                NestCamDevice nestCamera = (NestCamDevice)d;
                nestCamera.setStreaming(alert.isValid());
                String[] zones = alert.getValues();
                for (String zone : zones) {
                    nestCamera.findZoneById(zone).setActive(true);
                }
            }
        }

        return alert;
    }

    /** The kind of device the alert was made for, from its "desc" attribute (e.g. "Light"). */
    public String getCategory() {
        return notes;
    }

    /**
     * Returns an empty string when no device matches the label, because the NullPointerException
     * from calling getDisplayName on a null device is caught.
     */
    public String getDeviceName() {
        Device2 device;
        String deviceName = "";
        try {
            device = Device2.findDevice(this.getLabel());
            Context context = AppServices.getApplication();
            deviceName = device.getDisplayName(context);
        } catch (NullPointerException error) {
            // ignore
        }
        return deviceName;
    }

    /**
     * Each key is read in its own try, so a missing or mistyped key only resets that field to its
     * fallback and the rest still parse.
     */
    public void parseFromJson(JSONObject json) {

        // Parse a Web API alert rule into this object
        this.setAllDays(false);

        Device2 device;

        try {
            this.setId(json.getInt("RuleId"));
            this.setName(json.getString("DisplayName"));
        } catch(JSONException e) {
            Log.d("Alert", e.getLocalizedMessage());
            // An id of -1 makes toRuleJson leave RuleId out.
            this.setId(-1);
            this.setName("");
        }

        try {
            int deviceId = json.getInt("MyQDeviceId");
            device = AppServices.getSessionManager().getDevice(deviceId);
        } catch (JSONException e) {
            // The placeholder device's version 3 becomes the type, which toRuleJson maps through
            // its case 3. If the session manager returns null instead, the device fields below are
            // skipped.
            device = new Device2();
            device.setName("Device name unavailable");
            device.setDeviceType("Lamp");
            device.setVersion(3);
        }

        if (device != null) {
            this.notes = device.getAttribute("desc", "Light");
            this.setDescription(device.getName());
            this.setLabel(device.getSerialNumber());
            this.setType(device.getVersion());
            this.setPriority(device.getRank());
        }

        try {
            // Matched by digit containment, not parsed: "1" or "9" sets after, "0" or "2" sets
            // before, "3" sets during. For example "1,3" sets after and during and clears before.
            String s = json.getString("ActionStates");
            setAfterEvent(s.contains("1") || s.contains("9"));
            setBeforeEvent(s.contains("0") || s.contains("2"));
            setDuringEvent(s.contains("3"));
        } catch(JSONException e) {
            Log.d("Alert", e.getLocalizedMessage());
            setAfterEvent(false);
            setBeforeEvent(false);
        }

        try {
            int seconds = json.getInt("DurationSeconds");
            // Seconds are truncated to whole minutes, so 150 gives 2 and 59 gives 0; toRuleJson
            // multiplies by 60, so 150 goes back out as 120.
            Integer minutes = (seconds == 0) ? 0 : seconds / 60;
            this.setMinutes(minutes);
        } catch(JSONException e) {
            Log.d("Alert", e.getLocalizedMessage());
            this.setMinutes(null);
        }

        try {
            // Ticks are divided by 10,000,000 to get seconds, so 36,000,000,000 ticks gives a
            // start second of 3600; toRuleJson multiplies by the same factor.
            this.setStartSecond((int) (json.getLong("FromTimeTicks") / 10000000));
        } catch(JSONException e) {
            Log.d("Alert", e.getLocalizedMessage());
            this.setStartSecond(0);
        }

        try {
            this.setEndSecond((int) (json.getLong("ToTimeTicks") / 10000000));
        } catch(JSONException e) {
            Log.d("Alert", e.getLocalizedMessage());
            this.setEndSecond(0);
        }

        try {
            this.dayPattern = json.getString("DaysOfWeek");
        }
        catch(JSONException e) {
            Log.d("Alert", e.getLocalizedMessage());
            // The fallback is the same full-week string the repeating check below compares
            // against.
            this.dayPattern = "MTWRFSU";
        }

        this.setDays(this.parseDays());

        // Set repeating if ( startSecond == 0 && endSecond == 86400 && dayPattern == MTWRFSU )
        boolean repeating = (this.getStartSecond() == 0) && (this.getEndSecond() == 86400L) && this.getDayPattern().equals("MTWRFSU");
        // For example start 0, end 86400 and "MTWRFSU" mark the rule repeating and store an end
        // second of 86399; any other combination leaves the times as read.
        this.setRepeating(repeating);
        if (repeating) { // keep the end of a whole-day period inside the day
            this.setEndSecond(this.getEndSecond() - 1);
        }

        try {
            JSONArray actions = json.getJSONArray("Actions");
            for (int i = 0; i < actions.length(); i++) {
                // Only "Alert" (notify) and "Email" (recurring) are recognized, matching the
                // Actions list toRuleJson writes; other names are ignored.
                String action = (String)actions.get(i);
                if (action.equals("Alert")) this.setNotify(true);
                else if (action.equals("Email")) this.setRecurring(true);
            }
        } catch(JSONException e) {
            Log.d("Alert", e.getLocalizedMessage());
            this.setRecurring(false);
            this.setNotify(false);
        }
    }

    /**
     * Convert this object to JSON rule format for compatibility with the Web API.
     * @return JSONObject representing the rule.
     */
    public JSONObject toRuleJson() throws JSONException {

        JSONObject json = new JSONObject();
        // A negative id, such as the -1 parseFromJson stores when RuleId is missing, leaves RuleId
        // out.
        if (getId() >= 0) {
            json.put("RuleId", getId());
        }
        json.put("DisplayName", getName());
        json.put("MyQDeviceId", getPriority());

        int myqDeviceTypeAttributeId;
        // Turns the device version held in type into an attribute id; any version not listed gets
        // the same id as version 2 and is logged.
        switch (this.getType()) {
            case 2: myqDeviceTypeAttributeId = 56; break;
            case 3: myqDeviceTypeAttributeId = 8; break;
            case 5: myqDeviceTypeAttributeId = 66;  break;
            case 7: myqDeviceTypeAttributeId = 118; break;
            case 9: myqDeviceTypeAttributeId = 154; break;
            case 17: myqDeviceTypeAttributeId = 322; break;
            default: {
                myqDeviceTypeAttributeId = 56;
                Log.d("Alert", "Can't find MyQDeviceTypeAttributeId");
            }
        }
        json.put("MyQDeviceTypeAttributeId", myqDeviceTypeAttributeId);
        json.put("ActionStates", this.buildConditions());
        json.put("DurationSeconds", this.getMinutes() * 60);

        // Determine the correct day/time pattern values
        // If (repeating) use the whole-day setting, else use the fields here
        String dayPattern;
        // A repeating rule always sends 0 to 864,000,000,000 ticks (86,400 seconds times
        // 10,000,000) and the full-week pattern, ignoring the stored start, end and pattern.
        if (isRepeating()) {
            json.put("FromTimeTicks", 0);
            json.put("ToTimeTicks", 864000000000L);
            dayPattern = "MTWRFSU";
        } else {
            // The long literal keeps the product out of int arithmetic: 86,399 seconds gives
            // 863,990,000,000 ticks, past the int range.
            json.put("FromTimeTicks", this.getStartSecond() * 10000000L);
            json.put("ToTimeTicks", this.getEndSecond() * 10000000L);
            dayPattern = this.getDayPattern();
        }

        json.put("DaysOfWeek", dayPattern);

        // Device actions
        JSONObject action = new JSONObject();
        // The single device action sends code as its value and index as its device id.
        action.put("AttributValue", this.getCode());
        action.put("MyQDeviceTypeAttributeId", 170);
        action.put("MyQDeviceId", this.getIndex());
        JSONArray actions = new JSONArray();
        actions.put(action);
        json.put("DeviceActions", actions);

        // Action details
        JSONArray details = new JSONArray();
        if (this.isNotify()) {
            details.put("Alert"); // this is not translated!
        }
        if (this.isRecurring()) {
            details.put("Email"); // this is not translated!
        }

        json.put("Actions", details);

        return json;
    }

    /**
     * Convert this object to JSON notification format for compatibility with the Nest API.
     * @return JSONObject representing the notification.
     */
    public JSONObject toNotificationJson() throws JSONException {

        // Unlike toRuleJson, this sends the label as the serial number, minutes unconverted as the
        // delay, and per-day schedule blocks instead of a day-pattern string.
        JSONObject json = new JSONObject();

        // Settings
        json.put("display_name", this.getName());
        json.put("is_enabled", this.isValid());
        json.put("notification_events", this.getNotificationEvents());

        // Details
        JSONObject details = new JSONObject();
        details.put("device_serial_number", this.getLabel());
        details.put("notification_delay_minutes", this.getMinutes());

        // Camera zones, if applicable
        Device2 device = Device2.findDevice(this.getLabel());
        // Zones go out only for a camera found by label, and only those active on it, such as the
        // ones fromSetting switched on; a camera with no zone list sends an empty array.
        if (device != null && device.isCamera()) {
            NestCamDevice camera = (NestCamDevice)device;
            JSONArray zones = new JSONArray();
            List<NestCamDevice.Zone> zonesList = camera.getZones();
            if (zonesList != null) {
                for (NestCamDevice.Zone zone : zonesList) {
                    if (zone.isActive()) {
                        zones.put(zone.getId());
                    }
                }
            }
            details.put("nest_zones", zones);
        }

        // Nest Sense
        if (isActive()) {
            // Added only when the active flag is set, with extra sent as the structure id.
            JSONObject nestSense = new JSONObject();
            nestSense.put("structure_id", this.getExtra());
            details.put("nest_smart_alert", nestSense);
        }

        // Schedule
        JSONArray schedule = new JSONArray();

        String startTime = "00:00";
        String endTime = "23:59";
        // Non-repeating rules format their stored seconds; repeating rules keep 00:00 to 23:59 and
        // call setAllDays(true) on this alert before the loop reads the day flags, a change that
        // stays after the call.
        if (!this.isRepeating()) {
            startTime = ScheduleUtils.formatSecondsToTime(this.getStartSecond());
            endTime = ScheduleUtils.formatSecondsToTime(this.getEndSecond());
        } else {
            this.setAllDays(true);
        }

        // Each true flag yields one block named by ScheduleUtils.dayName with the flag's index;
        // false days are left out.
        for (int i=0; i<this.getDays().length; i++) {
            if (this.getDays()[i]) {
                String day = ScheduleUtils.dayName(i);
                JSONObject block = new JSONObject();
                block.put("start_time", startTime);
                block.put("end_time", endTime);
                block.put("day", day);
                schedule.put(block);
            }
        }
        details.put("schedule", schedule);
        json.put("details", details);

        // Notification details
        JSONArray details2 = new JSONArray();
        if (this.isNotify()) {
            details2.put("push_notification"); // this is not translated!
        }
        if (this.isRecurring()) {
            // Recurring maps to "Email" as in toRuleJson, while notify maps to push_notification
            // instead of Alert.
            details2.put("Email");
        }
        json.put("notification_types", details2);

        return json;
    }
}
