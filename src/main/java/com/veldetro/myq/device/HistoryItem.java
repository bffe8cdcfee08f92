/*
 * Wraps a history event for display, built either from a CameraEvent or from a server JSON object,
 * and turns it into an icon, day label, title and localized description. Both constructors resolve
 * the event's device from the session's devices. The JSON path maps the numeric DeviceId to the
 * device id, and the copy path uses the device to turn activity zone names into zones.
 * getDescription builds a message from source and deviceState and caches it in description, which
 * getTitle then reuses.
 */
package com.veldetro.myq.device;

import android.content.Context;
import android.util.Log;

import com.veldetro.api.event.CameraEvent;
import com.veldetro.api.event.CameraEventList;
import com.veldetro.util.text.format.DateUtils;
import com.veldetro.util.text.format.TextResolver;
import com.veldetro.common.time.TimeFormatter;
import com.veldetro.logging.AppLogger;
import com.veldetro.logging.AppLogger.LogLevel;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.type.NestCamDevice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryItem extends CameraEvent {
    /**
     * Zones found by attachMotionEvents, kept in the order cam.sortZones leaves them; only
     * non-null zones are added.
     */
    private final List<NestCamDevice.Zone> motionEvents = new ArrayList<>();
    /**
     * Raw DeviceId from JSON, kept as text; it is "0" when the key is missing.
     */
    private String deviceId2 = "";
    private String description = "";

    /**
     * One formatter shared by every instance and passed to DateUtils.parseDate.
     */
    private static final TimeFormatter timeFormatter = new TimeFormatter();

    public HistoryItem() {

    }

    /**
     * Copies each field from item. deviceId must be assigned before attachMotionEvents, which
     * looks the camera up by it. A null item leaves all fields at their defaults.
     */
    private HistoryItem(CameraEvent item) {
        if (item != null) {
            eventAt = item.getEventAt();
            deviceId = item.getDeviceId();
            eventType = item.getEventType();
            deviceName = item.getDeviceName();
            id = item.getId();
            sceneName = item.getSceneName();
            deviceState = item.getDeviceState();
            source = item.getSource();
            place = item.getPlace();
            eventBy = item.getEventBy();
            videoUrlExpired = item.isVideoUrlExpired();
            cameraState = item.getCameraState();
            attachMotionEvents(item.getActivityZoneIds());
        }
    }

    /**
     * Only getString("Type") can throw here, since the rest use opt getters; when it throws, the
     * error is logged and no other field is read. Scene events take their time from EventAt plus a
     * scene name, while other events take theirs from StartTime.
     */
    public HistoryItem(JSONObject o) {
        try {
            eventType = o.getString("Type");
            if (isScene()) {
                eventAt = DateUtils.parseDate(o.optString("EventAt", ""), timeFormatter);
                sceneName = o.optString("SceneName", "");
            } else {
                eventAt = DateUtils.parseDate(o.optString("StartTime", ""), timeFormatter);
                description = o.optString("Description", "");
                deviceId2 = o.optString("DeviceId", "0");

                // A non-numeric DeviceId is logged, and like an id with no matching device, it
                // leaves deviceId at its prior value.
                Device2 dev = null;
                try {
                    dev = Device2.findDeviceByMyQId(Integer.parseInt(deviceId2));
                } catch (NumberFormatException e) {
                    AppLogger.log(LogLevel.ERROR, "Invalid DeviceId " + deviceId2);
                }
                if (dev != null) {
                    deviceId = dev.getDeviceId();
                }
                deviceName = o.optString("DeviceName", "");
                id = o.optString("RuleId", "");

                // Camera links are read only for Nest camera events.
                if (isNestCamera()) {
                    appUrl = o.optString("AppUrl", "");
                    animatedImageUrl = o.optString("AnimatedImageUrl", "");
                }
            }
        } catch (JSONException e) {
            AppLogger.log(LogLevel.ERROR, "Error converting date " + Log.getStackTraceString(e));
        }
    }

    public static HistoryItem create(CameraEvent ce) {
        return new HistoryItem(ce);
    }

    /**
     * A null or empty list gives an empty result; otherwise each event is wrapped in order.
     */
    public static ArrayList<HistoryItem> createList(CameraEventList list) {
        ArrayList<HistoryItem> result = new ArrayList<>();
        if (list != null && list.getCount() > 0) {
            for (CameraEvent event1 : list.getEvents()) {
                result.add(new HistoryItem(event1));
            }
        }
        return result;
    }

    /**
     * The cast requires the event's device to be a NestCamDevice. Names with no matching zone are
     * dropped, and nothing is attached when the device is absent.
     */
    private void attachMotionEvents(List<String> zoneNames) {
        if (zoneNames != null && !zoneNames.isEmpty()) {
            NestCamDevice cam = (NestCamDevice)Device2.findDevice(deviceId);
            if (cam != null) {
                for (int n = 0; n < zoneNames.size(); ++n) {
                    NestCamDevice.Zone activity = cam.findZoneByName(zoneNames.get(n));
                    if (activity != null) {
                        motionEvents.add(activity);
                    }
                }
                cam.sortZones(motionEvents);
            }
        }
    }

    public String getDeviceId2() {
        return deviceId2;
    }

    /** Has its one required key, "Type"; history lists drop the other entries. */
    public boolean isValid() {
        return !eventType.isEmpty();
    }

    /** The event's device is on the account, so the device views can select it. */
    public boolean isSelected() {
        return Device2.findDevice(deviceId) != null;
    }

    /** Events that no device view can select (scenes, rules) are shown in the history. */
    public boolean hasEvents() {
        return !isSelected();
    }

    public String formatEventTime(Context context) {
        return TextResolver.formatDateTime(context, eventAt);
    }

    /**
     * Starts from the garage door icon, which the three door-opener sources keep. A scene trigger
     * gets the schedule icon without source being consulted, and an unknown source is logged and
     * keeps the door icon.
     */
    public int getIconResId() {
        int id = R.drawable.hist_gdo_event;
        if (eventType.contentEquals("scene_triggered")) {
            id = R.drawable.hist_schedule_event;
        } else {
            switch (source) {
                case "lamp":
                    id = R.drawable.hist_light_event;
                    break;
                case "garagedooropener":
                case "virtualgaragedooropener":
                case "wifigaragedooropener":
                    break;
                case "nestthermostat":
                    id = R.drawable.hist_therm_event;
                    break;
                case "gate":
                    id = R.drawable.hist_gate_event;
                    break;
                case "commercialdooropener":
                    id = R.drawable.hist_cdo_event;
                    break;
                case "nestcamera":
                    id = R.drawable.hist_cam_event;
                    break;
                case "myq_camera_statechange":
                    id = R.drawable.motion_event_icon;
                    break;
                default:
                    AppLogger.log(LogLevel.ERROR, "Unexpected deviceType");
                    break;
            }
        }
        return id;
    }

    /**
     * Returns "Today" or "Yesterday" for recent events, otherwise the formatted event date.
     */
    public String getDayLabel(Context context) {
        int resId;
        if (DateUtils.isToday(eventAt)) {
            resId = R.string.Today;
        } else if (DateUtils.isYesterday(eventAt)) {
            resId = R.string.Yesterday;
        } else {
            return formatEventTime(context);
        }
        return context.getString(resId);
    }

    public String getTimeText(Context context) {
        return TextResolver.formatTime(context, eventAt);
    }

    /**
     * Non-scene titles use whatever description holds: the JSON Description until getDescription
     * has run, and the built message afterwards.
     */
    public String getTitle(Context context) {
        return isScene() ? String.format("%s - %s %s",
                            getTimeText(context), sceneName, context.getString(R.string.Was_triggered))
                        : getTimeText(context) + " - " + description;
    }

    /**
     * Non-scene calls overwrite description with the built message, which may be "" for
     * thermostats or unrecognised states.
     */
    public String getDescription(Context context) {
        if (isScene()) {
            return String.format("%s %s", sceneName, context.getString(R.string.Was_triggered));
        }
        description = buildMessage(context);
        return description;
    }

    /**
     * Returns "" whenever no branch sets msg. A break inside a case block leaves the whole switch,
     * skipping the String.format.
     */
    private String buildMessage(Context context) {
        String msg = "";
        switch (source) {
            case "wifigaragedooropener":
            case "commercialdooropener":
            case "garagedooropener":
            case "gate":
            case "virtualgaragedooropener":
                {
                    final String format;
                    // Matching ignores case, and any other state yields an empty message.
                    if (deviceState.equalsIgnoreCase("open")) {
                        format = context.getString(R.string.gdo_was_opened);
                    } else if (deviceState.equalsIgnoreCase("closed")) {
                        format = context.getString(R.string.gdo_was_closed);
                    } else if (deviceState.equalsIgnoreCase("stopped")) {
                        format = context.getString(R.string.gdo_was_stopped);
                    } else {
                        break;
                    }
                    msg = String.format(format, deviceName);
                }
                break;

            case "lamp":
                {
                    String format;
                    if (deviceState.equalsIgnoreCase("on")) {
                        format = context.getString(R.string.light_turned_on);
                    } else if (deviceState.equalsIgnoreCase("off")) {
                        format = context.getString(R.string.light_turned_off);
                    } else {
                        break;
                    }
                    msg = String.format(format, deviceName);
                }
                break;

            case "nestthermostat":
                break;

            case "myq_camera_statechange":
                // Comparison is exact and case-sensitive; any other state is reported as a video
                // event.
                if (deviceState.equals("offline") || deviceState.equals("online")) {
                    msg = getDeviceName() + " " + deviceState;
                } else {
                    msg = getDeviceName() + " Video Event";
                }
                break;
            case "nestcamera":
                // With no resolved zones, the generic motion message names the device itself.
                if (motionEvents.isEmpty()) {
                    msg = context.getString(R.string.cam_has_detected_motion, deviceName);
                } else {
                    String activities = "";
                    // Joins zone names into a list with the localized word for "and": one zone
                    // gives "A", two give "A and B", and three give "A, B and C".
                    for (int i = 0; i < motionEvents.size(); ++i) {
                        NestCamDevice.Zone e = motionEvents.get(i);
                        if (e != null) {
                            if (i == 0) {
                                activities = e.getName();
                            } else if (i == motionEvents.size() - 1) {
                                activities = String.format("%s %s %s", activities, context.getString(R.string.and), e.getName());
                            } else {
                                activities = String.format("%s, %s", activities, e.getName());
                            }
                        }
                    }
                    // A single zone uses the singular string; more than one uses the plural.
                    msg = motionEvents.size() == 1
                            ? context.getString(R.string.cam_has_detected_motion, activities)
                            : context.getString(R.string.cams_have_detected_motion, activities);
                }
                break;
            default:
                AppLogger.log(LogLevel.ERROR, "Unexpected deviceType");
                break;
        }
        return msg;
    }
}
