/*
 * Adapts a camera entry to the device interface. Its online state comes from a boolean attribute
 * whose key depends on the V5 preference, and the status text and icon follow that state. It has
 * no timed status, and its gateway id is its own serial number.
 */
package com.veldetro.myq.device.type;

import android.content.Context;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;

public class CameraStatus extends Device2{

    @Override public boolean isOnline2() {
        final boolean online;

        // A missing attribute counts as offline under either key.
        if (AppServices.getPreferences().isV5Enabled()){
            online = getBooleanAttribute("online", false);
        } else online = getBooleanAttribute("is_online", false);

        return online;
    }

    @Override public String getLastUpdateString() {
        // Empty string when extras lacks the key.
        return extras.optString("online_change_time", "");
    }

    @Override public String getAlternateStatusText(int type, long lastUpdate, boolean allowOffline, HomeTabsActivity activity) {
        // Fills the camera_online_offline format with the On or Off string.
        return activity.getString(R.string.camera_online_offline, activity.getString(isOnline2() ? R.string.On : R.string.Off));
    }

    @Override public int getIconResource(boolean large) {return isOnline2() ? R.drawable.drop_camera_on : R.drawable.drop_camera_offline;}

    @Override public String getGatewayId() {
        return getSerialNumber();
    }

    @Override public String getTimedStatus(int type, long lastUpdate, boolean allowOffline, HomeTabsActivity activity) {
        return "";
    }

    @Override public String getDescription(Context c) {
        return c.getString(R.string.Camera_View);
    }
}
