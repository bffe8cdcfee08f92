/*
 * Represents a Nest home/away structure as a two-state door-like device: state 0 is home, 1 is
 * away or auto-away, and -1 is anything else. The state comes from the extras "state" field when
 * extras is present, else from the "away" attribute. attachCallback reads that state and sends the
 * opposite value through DeviceApiClient, passing the response to the caller's callback if one was
 * given.
 */
package com.veldetro.myq.device.type;

import android.content.Context;
import android.text.TextUtils;

import com.veldetro.api.client.DeviceApiClient;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.api.HttpRequest.ResponseCallback;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;

public class NestHomeAway extends Device2{

    /**
     * Returns the home/away state, not a product code: "state" from extras when present, else the
     * "away" attribute, with "home" when missing.
     */
    @Override public String getProductCode() {
        if (extras != null){
            return extras.optString("state", "home");
        } else return getAttribute("away", "home");
    }

    /**
     * The state a tap toggles to, which DeviceTilePresenter sets and polls for: home gives "away",
     * away or auto-away gives "home". A missing attribute counts as home, as in getCurrentDoorState.
     */
    public String getSimpleState(){
        String state = super.getAttribute("away", "home");
        // Example: "auto-away" gives "home"; any other value such as "eco" gives "away".
        return !state.equals("away") && !state.equals("auto-away") ? "away" : "home";
    }

    @Override public String getClosedStateValue(int currentDoorState) {
        // Both the open and closed values map home (0) to "1" and every other state to "0".
        return currentDoorState == 0 ? "1" : "0";
    }

    @Override public String getErrorMessage(Context c) { return c.getString(R.string.NestHome); }

    @Override public void attachCallback(DeviceCallback deviceCallback, DeviceApiClient device) {
        int currentState = getCurrentDoorState();
        String state;
        ResponseCallback responseCallback;
        // Home sends "away" and away sends "home", so each call toggles the structure.
        if (currentState == 0) {
            state = "away";
            responseCallback = response -> invokeAway(deviceCallback, response);
        }
        else if (currentState == 1) {
            state = "home";
            responseCallback = response -> invokeHome(deviceCallback, response);
        } else return;
        device.sendDeviceCommand(this, state, responseCallback);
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

    @Override public int getDefaultValue() {
        return 2;
    }

    @Override public String getOpenStateValue(int currentDoorState) {
        return currentDoorState == 0 ? "1" : "0";
    }
    @Override public String getDisplayName(Context c) {
        if (!TextUtils.isEmpty(name)){
            // Falls back to the name attribute, then to "Unknown", when the name field is null or
            // empty.
            return name;
        } else  return super.getAttribute("name", "Unknown");
    }
    @Override public String getDoorStateKey() { return "away"; }
    @Override public String getDesiredDoorStateKey() { return "away"; }

    @Override public int getCurrentDoorState() {
        String state;
        if (extras != null){
            state = extras.optString("state", "home");
        } else state = getAttribute("away", "home");

        // Case-insensitive, unlike getSimpleState, so "Home" counts as home here.
        if (state.equalsIgnoreCase("home")) return 0;
        else if (state.equalsIgnoreCase("away")) return 1;
        else if (state.equalsIgnoreCase("auto-away")) return 1;
        else return -1;
    }
}
