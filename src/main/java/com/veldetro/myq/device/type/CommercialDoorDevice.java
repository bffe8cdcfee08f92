/*
 * Commercial door opener that reuses DoorDevice's state parsing and commands but supplies its own
 * error label and icon set.
 */
package com.veldetro.myq.device.type;

import android.content.Context;

import androidx.annotation.DrawableRes;

import com.veldetro.myq.veldetro.R;

public class CommercialDoorDevice extends DoorDevice
{
    @Override
    public String getErrorMessage(Context context)
    {
        return context.getString(R.string.CommercialDoorOpener);
    }

    @Override
    @DrawableRes
    public int getIconResource(boolean state)
    {
        @DrawableRes int iconResource;

        // States come from DoorDevice.getCurrentDoorState: 1 open, 2 closed, 3 stopped, 4 opening,
        // 5 closing. Anything else, including -1 for unrecognised text, shows the unknown icon.
        // The boolean argument plays no part, so the desired-state view looks the same as the
        // current one.
        switch (getCurrentDoorState())
        {
            case 1:
                iconResource = R.drawable.cd_open;
                break;

            case 2:
                iconResource = R.drawable.cd_closed;
                break;

            case 3:
                iconResource = R.drawable.cd_stopped;
                break;

            case 4:
                iconResource = R.drawable.cdo_opening;
                break;

            case 5:
                iconResource = R.drawable.cdo_closing;
                break;

            default:
                iconResource = R.drawable.cd_unknown;
                break;
        }

        return iconResource;
    }
}
