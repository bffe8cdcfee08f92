/*
 * Garage door variant that picks its icon from the current state. When the "indubitableness"
 * feature is enabled, it swaps in lock-styled open and closed icons. Looking up the icon can also
 * end a running command timing: when the app's activeTimingKey equals the current state number as
 * text, stopTiming is called with a direction label.
 */
package com.veldetro.myq.device.type;

import android.content.Context;

import androidx.annotation.DrawableRes;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.veldetro.R;

public class GarageDoorDevice extends DoorDevice
{
    @Override
    public String getErrorMessage(Context context)
    {
        return context.getString(R.string.GarageDoor);
    }

    @Override
    @DrawableRes
    public int getIconResource(boolean useDesired)
    {
        @DrawableRes int iconResource;
        int currentState = getCurrentDoorState();
        switch (currentState)
        {
            case 1:
                boolean useLockIcons = AppServices.getPreferences().isFeatureEnabled("indubitableness");
                int openAsset = useLockIcons ? R.drawable.gdo_open_unlocked : R.drawable.gdo_open;
                iconResource = useDesired ? R.drawable.gdo_closing: openAsset;
                // activeTimingKey holds a state number as text, such as "1". Reaching open while
                // the key is "1" stops the "GDO,UP" timing. Because this runs during icon lookup,
                // the timing stops only when the icon is next requested after the state changes.
                if (String.valueOf(currentState).equals(AppServices.getApplication().activeTimingKey))
                {
                    AppServices.getApplication().stopTiming("Devices", "CommandState", "GDO,UP");
                }
                break;

            case 2:
                int closedAsset = AppServices.getPreferences().isFeatureEnabled("indubitableness") ? R.drawable.gdo_closed_locked : R.drawable.gdo_closed;
                iconResource = useDesired ? R.drawable.gdo_opening: closedAsset;
                if (String.valueOf(currentState).equals(AppServices.getApplication().activeTimingKey))
                {
                    AppServices.getApplication().stopTiming("Devices", "CommandState", "GDO,DOWN");
                }
                break;

            case 5:
                iconResource = R.drawable.gdo_closing;
                break;

            case 4:
                iconResource = R.drawable.gdo_opening;
                break;

            // State 9 counts as an upward arrival for timing but is drawn with the partial icon.
            // Unlike state 1, it ignores useDesired.
            case 9:
                iconResource = R.drawable.gdo_partial;
                if (String.valueOf(currentState).equals(AppServices.getApplication().activeTimingKey))
                {
                    AppServices.getApplication().stopTiming("Devices", "CommandState", "GDO,UP");
                }
                break;

            case 3:
                iconResource = R.drawable.gdo_partial;
                break;

            default:
                iconResource = R.drawable.gdo_unknown;
                break;
        }

        return iconResource;
    }
}
