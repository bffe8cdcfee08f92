/*
 * Door opener variant that reads monitor-only mode and sensor visibility from attributes whose
 * keys and types depend on the V5 preference. When the sensor is not visible, the status falls
 * back to an Unknown text aged by dpsnocommstate.
 */
package com.veldetro.myq.device.type;

import android.content.Context;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.veldetro.R;

public class GarageDoorMonitor extends DoorOpener {

    @Override public boolean isMonitorOnlyMode() {
        int mode = getIntAttribute("myqmonitormode", 1);
        // Mode 1 means just monitor (default)
        boolean monitor = mode == 1;
        // The new API reports the mode as a boolean flag
        if (AppServices.getPreferences().isV5Enabled()) {
            // Under V5 the int mode read above is ignored, and a missing flag still means
            // monitor-only.
            monitor = super.getBooleanAttribute("monitor_only_mode", true);
        }
        return monitor;
    }
    @Override public String getAlternateStatusText(int type, long lastUpdate, boolean allowOffline, HomeTabsActivity activity) {
        // The age passed here always comes from dpsnocommstate, even under V5, where visibility
        // uses sensor_comm_error.
        return isVisible() ? super.getAlternateStatusText(type, lastUpdate, allowOffline, activity) : super.formatStatusWithAge(R.string.Unknown, super.getLongAttribute("dpsnocommstate", 0L), activity);
    }

    @Override public String getErrorMessage(Context context) { return context.getString(R.string.GarageDoor); }

    @Override public boolean isVisible() {
        boolean visible;
        String attribute;
        if (AppServices.getPreferences().isV5Enabled()) {
            visible = !super.getBooleanAttribute("sensor_comm_error", false);
            attribute = "number_of_learned_dps_devices";
        } else {
            visible = super.getIntAttribute("dpsnocommstate", 0) == 0;
            attribute = "numdpsdevices";
        }
        // Are there any sensors attached?
        if (super.getIntAttribute(attribute, 0) == 0) {
            // With no learned sensors a communication error is ignored and the device stays
            // visible; e.g. numdpsdevices 0 and dpsnocommstate 3 gives true.
            visible = true;
        }
        return visible;
    }
}
