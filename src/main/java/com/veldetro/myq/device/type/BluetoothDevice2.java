/*
 * Base class for devices reached over Bluetooth. The constructor tags the subtype as "bluetooth",
 * and reset copies the battery, firmware and status strings out of the extras JSON. The icon
 * lookup shows a blue progress spinner for door states 6, 7, 9 and 11 and otherwise defers to
 * Device2. isActiveState tests the same four states, so the two switches must change together.
 */
package com.veldetro.myq.device.type;

import androidx.annotation.DrawableRes;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;

public abstract class BluetoothDevice2 extends Device2
{
    private String batteryPercentage;
    private String batteryVoltage;
    private String firmwareVersion;
    private String lastUpdate;
    private String lastStatus;

    BluetoothDevice2()
    {
    	setSubtype("bluetooth");
    }

    public String getBatteryPercentage() { return batteryPercentage; }

    public String getFirmwareVersion() { return firmwareVersion; }

    @Override
    public void reset()
    {
        // With no extras, the fields keep the values they already held. optString gives an empty
        // string for any key that is missing.
        if (extras != null)
        {
            lastUpdate = extras.optString("last_update");
            batteryVoltage = extras.optString("battery_voltage");
            batteryPercentage = extras.optString("battery_percentage");
            lastStatus = extras.optString("last_status");
            firmwareVersion = extras.optString("firmware_version");
        }
    }

    @Override
    @DrawableRes
    public int getIconResource(boolean state)
    {
        @DrawableRes int iconResource;

        switch (getCurrentDoorState())
        {
            case 6:
            case 7:
            case 9:
            case 11:
                iconResource = R.drawable.progress_spinner_blue;
                break;

            default:
                iconResource = 0;
                break;
        }

        // Zero means no Bluetooth-specific icon applies. For example, state 1 leaves 0 here, and
        // Device2 picks the icon.
        if (iconResource == 0)
        {
            iconResource = super.getIconResource(state);
        }

        return iconResource;
    }

    public boolean isActiveState(int state)
    {
        boolean isActive;

        switch (state)
        {
            case 6:
            case 7:
            case 9:
            case 11:
                isActive = true;
                break;

            default:
                isActive = false;
                break;
        }

        return isActive;
    }
}
