/*
 * Shows a Nest thermostat whose home/away state is borrowed from its structure device, found with
 * findDevice by gateway id (the structure_id attribute unless V5 is enabled). The status text is
 * that device's getProductCode value, and it drives the resource id, the icon, the description and
 * the isHome/isAway checks. Commands toggle the structure device, not the thermostat, and the
 * timed status shows the Fahrenheit ambient temperature.
 */
package com.veldetro.myq.device.type;

import android.content.Context;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.client.DeviceApiClient;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.api.HttpRequest.ResponseCallback;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;

public class NestThermostat extends Device2{

    @Override public String getStatusText() {
        // The home/away state comes from the associated structure device
        Device2 homeAway = findDevice(getGatewayId());
        // Empty when no structure device is found, which makes the status Unknown, the icon
        // thermostat_home and the description NestHome.
        return homeAway != null ? homeAway.getProductCode() : "";
    }

    /**
     * Maps the status to a string resource id, which getAlternateStatusText resolves: home gives
     * NestHome, away or auto-away gives NestAway, ignoring case, and anything else gives Unknown.
     */
    @Override public int getRefreshInterval() {
        int textResId;
        String status = getStatusText();
        if (status.equalsIgnoreCase("home")) {
            textResId = R.string.NestHome;
        } else if (status.equalsIgnoreCase("away") || status.equalsIgnoreCase("auto-away")) {
            textResId = R.string.NestAway;
        } else {
            textResId = R.string.Unknown;
        }
        return textResId;
    }

    /**
     * Reported online regardless of attributes.
     */
    @Override public boolean isOnline2() {return true;}

    public boolean isHome() {
        // Exact, case-sensitive match, while getRefreshInterval ignores case.
        return getStatusText().equals("home");
    }

    public boolean isAway() {
        String s = getStatusText();
        return (s.equals("away") || s.equals("auto-away"));
    }

    @Override public String getAlternateStatusText(int type, long lastUpdate, boolean allowOffline, HomeTabsActivity activity) { return activity.getString(getRefreshInterval());}
    @Override public String getErrorMessage(Context context) { return super.getAttribute("name", "Unknown"); }

    @Override public void attachCallback(DeviceCallback deviceCallback, DeviceApiClient device) {
        int currentState = getCurrentDoorState();
        Device2 homeAway = findDevice(getGatewayId());
        String state;
        ResponseCallback responseCallback;
        if (currentState == 0) {
            state = "away";
            responseCallback = response -> invokeAway(deviceCallback, response);
        } else if (currentState == 1) {
            state = "home";
            responseCallback = response -> invokeHome(deviceCallback, response);
        } else return;
        // The command targets the structure device found above; an unknown state (-1, including
        // when no structure is found) sends nothing.
        device.sendDeviceCommand(homeAway, state, responseCallback);
    }
    private static void invokeAway(DeviceCallback deviceCallback, ApiResponse response) {
        if (deviceCallback != null){
            deviceCallback.onResponse(response);
        }
    }
    private static void invokeHome(DeviceCallback deviceCallback, ApiResponse response) {
        if (deviceCallback != null){
            deviceCallback.onResponse(response);
        }
    }
    @Override public int getIconResource(boolean large) {return !getStatusText().equals("away") && !getStatusText().equals("auto-away") ? R.drawable.thermostat_home : R.drawable.thermostat_away; }

    /**
     * A missing ambient_temperature_f attribute yields "Not Found" followed by the Fahrenheit
     * sign.
     */
    @Override public String getTimedStatus(int type, long lastUpdate, boolean allowOffline, HomeTabsActivity activity) { return getAttribute("ambient_temperature_f", "Not Found") + "\u2109"; }

    @Override public String getDescription(Context c) {
        // Shows the opposite state: home gives NestAway and anything else gives NestHome.
        return c.getString(isHome() ? R.string.NestAway : R.string.NestHome);
    }

    @Override public int getCurrentDoorState() {
        Device2 homeAway = findDevice(getGatewayId());
        return homeAway != null ? homeAway.getCurrentDoorState() : -1;
    }
    @Override public int getDefaultState() {
        Device2 homeAway = findDevice(getGatewayId());
        // Returns 1 only when the structure is home (state 0); away, unknown or missing all give
        // 0.
        return homeAway != null && homeAway.getCurrentDoorState() == 0 ? 1 : 0;
    }
    @Override public String getGatewayId() {
        if (!AppServices.getPreferences().isV5Enabled()) {
            // Null when the attribute is missing, and that null is what findDevice receives.
            return getAttribute("structure_id", null);
        } else {
            return super.getGatewayId();
        }
    }
}
