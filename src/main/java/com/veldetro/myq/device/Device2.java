/*
 * Wraps a plain Device record with app behaviour. The static create factory picks the subclass for
 * the record's version code and copies its fields across, and predicates such as isGate or isLock
 * classify a device by that same code. State lives in two JSON stores inherited from Device.
 * extras is a flat object used on the V5 path. attributes maps each attribute name to an object
 * holding Value and UpdatedTime strings. The attribute getters read extras whenever it is non-null
 * and fall back to attributes only otherwise, while several flag readers choose their key by the
 * V5 preference. Status text is built by formatting the time elapsed between a stored timestamp
 * and the current clock.
 */
package com.veldetro.myq.device;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.api.client.DeviceApiClient;
import com.veldetro.api.device.Device;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.type.CameraStatus;
import com.veldetro.myq.device.type.CommercialDoorDevice;
import com.veldetro.myq.device.type.GarageDoor;
import com.veldetro.myq.device.type.GarageDoorDevice;
import com.veldetro.myq.device.type.GarageDoorMonitor;
import com.veldetro.myq.device.type.GateDevice;
import com.veldetro.myq.device.type.GatewayDevice;
import com.veldetro.myq.device.type.LampDevice;
import com.veldetro.myq.device.type.LockDevice;
import com.veldetro.myq.device.type.NestCamDevice;
import com.veldetro.myq.device.type.NestHomeAway;
import com.veldetro.myq.device.type.NestThermostat;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Device2 extends Device implements Serializable {

    /**
     * Callback pair taken by attachCallback; the attachCallback here ignores it, so nothing in
     * this class invokes either method.
     */
    public interface DeviceCallback {
        void onResult(boolean isValid, String message);

        void onResponse(ApiResponse response);
    }

    /**
     * Account the device belongs to. DeviceRegistry compares it with the selected account and uses
     * it to drop an account's old devices during replaceDevices. It keeps this literal until
     * create or setAccountId overwrites it.
     */
    private String accountId = "myq_account_id";

    /**
     * Builds the subclass for device.getVersion() and copies each listed field from the source. An
     * unmapped version is logged and yields null, so callers must handle a null result. Example:
     * version 19 gives a CameraStatus, the same class as version 14, and version 15 gives a
     * GatewayDevice, like version 1.
     */
    public static Device2 create(Device device, String accountId) {
        Device2 myq2Device = null;
        switch (device.getVersion()) {
            case 1:
            case 15:
                myq2Device = new GatewayDevice();
                break;
            case 2:
                myq2Device = new GarageDoorDevice();
                break;
            case 3:
                myq2Device = new LampDevice();
                break;
            case 5:
                myq2Device = new GateDevice();
                break;
            case 7:
                myq2Device = new GarageDoorMonitor();
                break;
            case 9:
                myq2Device = new CommercialDoorDevice();
                break;
            case 10:
                myq2Device = new NestHomeAway();
                break;
            case 11:
                myq2Device = new NestThermostat();
                break;
            case 13:
                myq2Device = new NestCamDevice();
                break;
            case 14:
                myq2Device = new CameraStatus();
                break;
            case 19:
                myq2Device = new CameraStatus();
                break;
            case 17:
                myq2Device = new GarageDoor();
                break;
            case 18:
                myq2Device = new LockDevice();
                break;
            default:
                AppLogger.log(AppLogger.LogLevel.ERROR, "Unexpected deviceType");
                break;
        }
        if (myq2Device != null) {
            myq2Device.setAccountId(accountId);
            myq2Device.setVersion(device.getVersion());
            myq2Device.setDeviceType(device.getDeviceType());
            myq2Device.setDeviceId(device.getDeviceId());
            myq2Device.setSerialNumber(device.getSerialNumber());
            myq2Device.setPlatform(device.getPlatform());
            myq2Device.setName(device.getName());
            myq2Device.setOnline(device.isOnline());
            myq2Device.setGatewayId(device.getGatewayId());
            myq2Device.setExtras(device.getExtras());
            myq2Device.setState(device.getState());
            // reset() runs once extras and state are in place and before the model is set; the
            // reset in this class does nothing.
            myq2Device.reset();
            myq2Device.setModel(device.getModel());
        }
        return myq2Device;
    }

    public static Device2 findDevice(String deviceId) {
        return AppServices.getSessionManager().getDeviceById(deviceId);
    }

    /**
     * Numeric lookup delegated to the session manager, as opposed to the string device id used by
     * findDevice.
     */
    public static Device2 findDeviceByMyQId(int myQDeviceId) {
        return AppServices.getSessionManager().getDevice(myQDeviceId);
    }

    /**
     * Serial number of the device with the given id, or an empty string if it is not known.
     */
    public static String getSerialNumberFor(String deviceId) {
        Device2 device = findDevice(deviceId);
        return device != null ? device.getSerialNumber() : "";
    }

    public boolean isControllable() {
        return false;
    }

    /**
     * Checks run in order and the first matching type wins. GarageDoorMonitor and
     * CommercialDoorDevice share one icon, and any type not listed, such as gateways or cameras,
     * falls back to the vgdo_alert drawable.
     */
    public int getIconResource(boolean attention) {
        if (this instanceof GateDevice) {
            return R.drawable.gate_closed_unknown;
        }
        if (this instanceof CommercialDoorDevice) {
            return R.drawable.cd_unknown;
        }
        if (this instanceof GarageDoorMonitor) {
            return R.drawable.cd_unknown;
        }
        if (this instanceof GarageDoorDevice) {
            return R.drawable.gdo_unknown;
        }
        if (this instanceof LampDevice) {
            return R.drawable.light_unknown;
        }
        if (this instanceof NestThermostat) {
            return R.drawable.thermostat_home;
        }
        if (this instanceof LockDevice) {
            return R.drawable.lock_unknown;
        }
        return R.drawable.vgdo_alert;
    }

    public String getClosedStateValue(int doorState) {
        // Door states 1, 3 and 9 map to "0" and every other state maps to "1"; for example,
        // doorState 2 yields "1".
        if (doorState != 3 && doorState != 1 && doorState != 9) {
            return String.valueOf(1);
        } else {
            return String.valueOf(0);
        }
    }

    public String getOpenStateValue(int doorState) {
        // Door states 1, 3 and 9 map to "2". Any other state maps to "9" on version-7 devices and
        // to "1" elsewhere, so doorState 4 on a version-7 device yields "9".
        if (doorState != 3 && doorState != 1 && doorState != 9) {
            if (version == 7) {
                return String.valueOf(9);
            } else {
                return String.valueOf(1);
            }
        } else {
            return String.valueOf(2);
        }
    }

    public String getStatusText() {
        return "";
    }

    public String getTimedStatus(int resourceId, long millis, boolean appendToStatus, HomeTabsActivity context) {
        return "";
    }

    public String getAlternateStatusText(int id, long millis, boolean appendToStatus, HomeTabsActivity context) {
        return "";
    }

    public int getRefreshInterval() {
        return 0;
    }

    public boolean isMonitorOnlyMode() {
        // With V5 on, the flag is a boolean in extras; otherwise it is the legacy int attribute
        // compared with 1. getIntAttribute still reads extras first when extras is non-null, so in
        // that case the legacy key is looked up in extras too.
        if (AppServices.getPreferences().isV5Enabled()) {
            return getBooleanAttribute("monitor_only_mode", false);
        } else {
            return getIntAttribute("myqmonitormode", 0) == 1;
        }
    }

    public boolean hasLowBattery() {
        if (AppServices.getPreferences().isV5Enabled()) {
            return getBooleanAttribute("dps_low_battery_mode", false);
        } else {
            return getIntAttribute("dpsbatterystate", 0) == 1;
        }
    }

    /**
     * Defaults to allowed. A missing key yields true on the V5 path and 1 on the legacy path, so
     * only an explicit false or non-1 value makes needsAttention report it.
     */
    public boolean isUnattendedCloseAllowed() {
        if (AppServices.getPreferences().isV5Enabled()) {
            return getBooleanAttribute("is_unattended_close_allowed", true);
        } else {
            return getIntAttribute("isunattendedcloseallowed", 1) == 1;
        }
    }

    public boolean isLockUnlocked() {
        // Only version-18 devices can report unlocked, and they count as unlocked whenever
        // isDetermined() is false. The cast relies on the object being a LockDevice, which is what
        // create builds for version 18.
        if (isLock()) {
            LockDevice lockDevice = (LockDevice) this;
            return !lockDevice.isDetermined();
        }
        return false;
    }

    public boolean hasWorkLightError() {
        // Gated by a build-environment flag in AppConfig rather than by the V5 preference; with
        // the flag off, the attribute is never read.
        if (AppConfig.ENVIRONMENT.isWorkLightErrorEnabled()) {
            return getBooleanAttribute("attached_work_light_error_present", false);
        }
        return false;
    }

    public boolean isGdoLockConnected() {
        // Both branches read a boolean, but under different keys. Through attributes,
        // getBooleanAttribute also accepts strings such as "1" or "on".
        if (AppServices.getPreferences().isV5Enabled()) {
            return getBooleanAttribute("gdo_lock_connected", false);
        } else {
            return getBooleanAttribute("is_gdo_lock_connected", false);

        }
    }

    /**
     * Versions 10, 11 and 13, the codes that create maps to NestHomeAway, NestThermostat and
     * NestCamDevice.
     */
    public boolean isAuxiliaryType() {
        return version == 10
                || version == 11
                || version == 13;
    }

    public long getLastUpdateTime() {
        // Returns 0 when extras is null or the chosen timestamp is missing or empty; otherwise the
        // string is parsed by AppUtils.parseUtcTimestamp.
        if (extras != null) {
            String dateString = getLastUpdateString();
            if (!dateString.isEmpty()) {
                return AppUtils.parseUtcTimestamp(dateString);
            }
        }
        return 0;
    }

    public String getLastUpdateString() {
        // Reads last_update while the device reports online and last_status otherwise. extras must
        // be non-null here; getLastUpdateTime checks that before calling.
        String key = isOnline2() ? "last_update" : "last_status";
        return extras.optString(key, "");
    }

    public boolean isOnline2() {
        if (extras != null) {
            // Separate from the inherited isOnline(). A null extras object or a missing online key
            // both count as online.
            return extras.optBoolean("online", true);
        }
        return true;
    }

    public String getAccountId() {
        return accountId;
    }

    public boolean isHubDevice() {
        return !TextUtils.isEmpty(deviceType)
                && deviceType.contentEquals("hub");
    }

    public boolean isSmartHub() {
        // The type comes from AppUtils.getGatewayType on the serial number; an empty serial
        // short-circuits to false before that call.
        return !TextUtils.isEmpty(serialNumber)
                && AppUtils.getGatewayType(serialNumber).equals("smarthub");
    }

    public boolean isBluetooth() {
        // The constant is compared first, so a null subtype gives false.
        return "bluetooth".equals(getSubtype());
    }

    public String getProductCode() {
        return "";
    }

    public boolean isLockitron() {
        return "lockitron".equals(getDeviceType());
    }

    public void reset() {
        // NOP
    }

    public boolean needsAttention() {
        // Any one condition flags the device, and evaluation stops at the first true one, so later
        // attribute reads are skipped. isVisible() is always true in this class, so !isVisible()
        // only counts where an override returns false.
        return hasLowBattery()
                || !isUnattendedCloseAllowed()
                || isMonitorOnlyMode()
                || !isVisible()
                || hasWorkLightError() || isLockUnlocked();
    }

    public boolean isHomebridge() {
        return !TextUtils.isEmpty(serialNumber)
                && AppUtils.getGatewayType(serialNumber).equals("homebridge");
    }

    public boolean isWifiGdoGateway() {
        return AppUtils.getGatewayType(serialNumber).equals("wifigdogateway");
    }

    public boolean isWifiRjo() {
        return AppUtils.getGatewayType(serialNumber).equals("wifirjo");
    }

    public int getHistoryIcon(String deviceType) {
        // deviceType must be non-null, because a String switch throws NullPointerException on
        // null. The default label shares the garagedooropener branch, so an unrecognised type such
        // as "hub" gets the garage-door history icon.
        switch (deviceType) {
            case "gate":
                return R.drawable.hist_gate_event;
            case "lamp":
                return R.drawable.hist_light_event;
            case "commercialdooropener":
                return R.drawable.hist_cdo_event;
            default:
            case "garagedooropener":
                return R.drawable.hist_gdo_event;
        }
    }

    public int getIntAttribute(String key, int defaultValue) {
        // extras wins whenever it is non-null, even if the key is absent there; attributes is
        // consulted only for devices without extras.
        if (extras != null) {
            return extras.optInt(key, defaultValue);
        } else if (attributes != null) {
            // Entries are objects whose Value is a string, as setAttributeWithTime writes them;
            // for {"doorstate":{"Value":"2"}}, a lookup of doorstate returns 2.
            JSONObject object = attributes.optJSONObject(key);
            if (object != null) {
                try {
                    // A missing or non-numeric Value makes Integer.valueOf throw
                    // NumberFormatException, which is logged before the default is returned.
                    return Integer.valueOf(object.optString("Value", null));
                } catch (NumberFormatException e) {
                    AppLogger.log(AppLogger.LogLevel.ERROR, "number failed" + Log.getStackTraceString(e));
                }
            }
        }
        return defaultValue;
    }

    public long getLongAttribute(String key, long defaultValue) {
        // Unlike getIntAttribute, this never reads extras, and it parses the entry's UpdatedTime
        // rather than its Value; getStatusTime uses it for the legacy door-state timestamp.
        if (attributes != null) {
            JSONObject object = attributes.optJSONObject(key);
            if (object != null) {
                try {
                    return Long.parseLong(object.optString("UpdatedTime", null));
                } catch (NumberFormatException e) {
                    AppLogger.log(AppLogger.LogLevel.ERROR, "number failed" + Log.getStackTraceString(e));
                }
            }
        }
        return defaultValue;
    }

    public int getCurrentDoorState() {
        // The key and default come from getDoorStateKey and getDefaultValue, which are "doorstate"
        // and 0 in this class.
        return getIntAttribute(getDoorStateKey(), getDefaultValue());
    }

    public int getDefaultValue() {
        return 0;
    }

    protected String formatStatusWithAge(int id, long millis, HomeTabsActivity context) {
        StringBuilder statusText = new StringBuilder();
        statusText.append(context.getString(id));
        // An age suffix is added unless the label is the Unknown string; version-7 devices get it
        // even then.
        if (id != R.string.Unknown || isVirtualGarageDoorOpener()) {
            long now = System.currentTimeMillis();
            if (millis > 0) {
                statusText.append(" ");
                // Whole seconds from millis to now. A future timestamp, or one within the last
                // second, gives 0 or less and leaves only the trailing space.
                long timedStatus = (now - millis) / 1000;
                if (timedStatus > 0) {
                    statusText.append(formatDuration(timedStatus, context));
                }
            }
        }
        return statusText.toString();
    }

    public String formatDuration(long seconds, HomeTabsActivity context) {
        // Each unit is the total divided by its size, and only the largest non-zero unit is shown,
        // truncating the rest. For example, 7500 seconds gives 0 days and 2 hours, so the result
        // is the TimeSeparator format of 2 followed by the Hours string.
        long days = (seconds / 86400);
        long hours = (seconds / 3600);
        long minutes = (seconds / 60);

        if (days > 0) {
            if (days == 1) {
                return context.getString(R.string.TimeSeparator, (int) days) + " " + context.getString(R.string.Day);
            } else {
                return context.getString(R.string.TimeSeparator, (int) days) + " " + context.getString(R.string.Days);
            }
        } else if (hours > 0) {
            if (hours == 1) {
                return context.getString(R.string.TimeSeparator, (int) hours) + " " + context.getString(R.string.Hour);
            } else {
                return context.getString(R.string.TimeSeparator, (int) hours) + " " + context.getString(R.string.Hours);
            }
        } else if (minutes > 0) {
            if (minutes == 1) {
                return context.getString(R.string.TimeSeparator, (int) minutes) + " " + context.getString(R.string.Minute);
            } else {
                return context.getString(R.string.TimeSeparator, (int) minutes) + " " + context.getString(R.string.Minutes);
            }
        } else {
            // Singular wording is used only for exactly 1; 0 seconds takes the plural Seconds
            // string.
            if (seconds == 1) {
                return context.getString(R.string.TimeSeparator, (int) seconds) + " " + context.getString(R.string.Second);
            } else {
                return context.getString(R.string.TimeSeparator, (int) seconds) + " " + context.getString(R.string.Seconds);
            }
        }
    }

    public int getDefaultState() {
        return 0;
    }

    public String getErrorMessage(Context context) {
        return null;
    }

    public void attachCallback(DeviceCallback callback, DeviceApiClient clientInterface) {
        // NOP
    }

    public boolean isLight() {
        return this.getVersion() == 3;
    }

    public boolean isLightOn() {
        if (isLight()) {
            // Lights reuse the door-state key, and a state of 1 counts as on.
            return getCurrentDoorState() == 1;
        } else {
            return false;
        }
    }

    public boolean isPartiallyOpen() {
        int doorState = getCurrentDoorState();
        if (isOpenable()) {
            // Only the five openable types are checked. For them, state 1 or 9 counts; any other
            // type returns false even with those values.
            return doorState == 1 || doorState == 9;
        }
        return false;
    }

    public boolean isGate() {
        return this.getVersion() == 5;
    }

    public boolean isGarageDoorOpener() {
        return this.getVersion() == 2;
    }

    public boolean isCommercialDoorOpener() {
        return this.getVersion() == 9;
    }

    public boolean isThermostat() {
        return this.getVersion() == 11;
    }

    public boolean isCamera() {
        return this.getVersion() == 13;
    }

    public boolean isBridge() {
        // Versions 14 and 19 both count, matching create's mapping of both to CameraStatus.
        return this.getVersion() == 14 || this.getVersion() == 19;
    }

    public boolean isLock() {
        return this.getVersion() == 18;
    }

    public boolean isStructure() {
        return this.getVersion() == 10;
    }

    public boolean isVirtualGarageDoorOpener() {
        return this.getVersion() == 7;
    }

    public boolean isSensor() {
        return this.getVersion() == 17;
    }

    public boolean isGatewayType() {
        // Versions 15 and 16 only; version 1, which create also maps to GatewayDevice, is not
        // included.
        return this.getVersion() == 15 || this.getVersion() == 16;
    }

    public boolean isOpenerLike() {
        return isGarageDoorOpener() || isSensor() || isVirtualGarageDoorOpener();
    }

    public boolean isOpenable() {
        // Every opener-like type plus gates and commercial door openers.
        return isGarageDoorOpener() ||
                isGate() ||
                isSensor() ||
                isCommercialDoorOpener() ||
                isVirtualGarageDoorOpener();

    }

    public boolean isVisible() {
        return true;
    }

    /** Cannot be controlled from a tile: monitor-only, or its door sensor is not paired. */
    public boolean isRestricted() {
        return isMonitorOnlyMode() || !isVisible();
    }

    public String getDescription(Context context) {
        return "";
    }

    public String getDoorStateKey() {
        return "doorstate";
    }

    public String getDesiredDoorStateKey() {
        return "desireddoorstate";
    }

    public String getDisplayName(Context context) {
        // A non-empty name wins. Otherwise the desc attribute is tried with getErrorMessage's text
        // as its default, and that same text is returned when desc comes back empty.
        // getErrorMessage receives the application context from AppServices, not the context
        // argument.
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        String fallbackName = getErrorMessage(AppServices.getApplication());
        String desc = getAttribute("desc", fallbackName);
        if (TextUtils.isEmpty(desc)) {
            return fallbackName;
        }
        return desc;
    }

    @Override
    public String toString() {
        String name = getDisplayName(AppServices.getApplication());
        // A fixed English label by version is used only when the display name is null or empty.
        // Versions outside the listed set, such as 17 or 18, log an error and return that null or
        // empty name.
        if (name == null || name.equals("")) {
            switch (version) {
                case (1):
                    return "Gateway";
                case (2):
                    return "Garage Door Opener";
                case (3):
                    return "Light";
                case (5):
                    return "Gate";
                case (7):
                    return "Virtual Garage Door Opener";
                case (9):
                    return "CDO";
                case (10):
                    return "Structure";
                case (11):
                    return "Thermostat";
                case (13):
                    return "Camera";
                default:
                    AppLogger.log(AppLogger.LogLevel.ERROR, "Unexpected typeId");
                    return name;
            }
        }
        return name;
    }

    public void setStringAttribute(String key, String value) {
        // Stamps the value with the current epoch milliseconds as a decimal string, the form
        // getLongAttribute parses back.
        setAttributeWithTime(key, value, String.valueOf(System.currentTimeMillis()));
    }

    public void setAttributeWithTime(String key, String value, String time) {
        // attributes is created on first write, so setting works on a device that never received
        // an attribute list.
        if (attributes == null) {
            attributes = new JSONObject();
        }
        try {
            JSONObject o = new JSONObject();
            o.put("Value", value);
            o.put("UpdatedTime", time);
            // Replaces any existing entry for the key as a whole, dropping other fields it held.
            attributes.put(key, o);
        } catch (JSONException e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, "JSON failed" + Log.getStackTraceString(e));
        }
    }

    public void setAttributesFromJson(JSONArray list) {
        // Starts from a fresh object, so attributes absent from the list are dropped. A null list
        // leaves an empty map, and attribute reads then fall back to their defaults when extras is
        // null.
        attributes = new JSONObject();
        if (list != null) {
            for (int i = 0, size = list.length(); i < size; i++) {
                try {
                    JSONObject item = list.getJSONObject(i);
                    // Each item is stored whole under its AttributeDisplayName, keeping its own
                    // Value and UpdatedTime for the getters; a later item with the same name
                    // replaces an earlier one.
                    attributes.put(item.getString("AttributeDisplayName"), item);
                } catch (JSONException e) {
                    AppLogger.log(AppLogger.LogLevel.ERROR, "JSON failed" + Log.getStackTraceString(e));
                }
            }
        }
    }

    public void setMonitorOnlyMode(boolean mode) {
        try {
            if (AppServices.getPreferences().isV5Enabled()) {
                // Writes to the store the V5 branch of isMonitorOnlyMode reads. If extras is null,
                // put throws and the catch below logs it, leaving the mode unchanged.
                extras.put("monitor_only_mode", mode);
            } else {
                // Stores "1" or "0" with the current time; isMonitorOnlyMode reads it back through
                // getIntAttribute, which looks in attributes only while extras is null.
                setStringAttribute("myqmonitormode", Integer.toString(mode ? 1 : 0));
            }
        } catch (Exception e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, "monitor mode failed");
        }
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        // Same precedence as getIntAttribute: when extras is present, it answers alone.
        if (extras != null) {
            return extras.optBoolean(key, defaultValue);
        } else if (attributes != null) {
            JSONObject object = attributes.optJSONObject(key);
            if (object != null) {
                try {
                    String value = object.optString("Value", null);
                    // A missing Value keeps the default. Accepted strings are true/on/1 and
                    // false/off/0, with the words case-insensitive; anything else, such as "2" or
                    // "yes", falls through to the default.
                    if (value == null) {
                        return defaultValue;
                    } else if (value.equalsIgnoreCase("true")
                            || value.equalsIgnoreCase("on")
                            || value.equals("1")) {
                        return true;
                    } else if (value.equalsIgnoreCase("false")
                            || value.equalsIgnoreCase("off")
                            || value.equals("0")) {
                        return false;
                    }
                } catch (NumberFormatException e) {
                    AppLogger.log(AppLogger.LogLevel.ERROR, "number failed");
                }
            }
        }
        return defaultValue;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public long getStatusTime() {
        // V5 devices use the parsed extras timestamp; legacy devices use the UpdatedTime of the
        // door-state attribute, or 0 if it is absent or unparsable.
        if (AppServices.getPreferences().isV5Enabled()) {
            return getLastUpdateTime();
        } else {
            return getLongAttribute(getDoorStateKey(), 0);
        }
    }

    public String getElapsedText(long millis, HomeTabsActivity context) {
        StringBuilder elapsedText = new StringBuilder();
        long now = System.currentTimeMillis();
        // Same elapsed-seconds computation as formatStatusWithAge, but with no label and no
        // leading space; a zero, negative or future timestamp yields an empty string.
        if (millis > 0) {
            long mins = (now - millis) / 1000;
            if (mins > 0) {
                elapsedText.append(formatDuration(mins, context));
            }
        }
        return elapsedText.toString();
    }
}
