/*
 * Gate variant of DoorDevice. It maps states 1 to 5 to gate icons and describes its action as
 * opening or closing a gate; state parsing and commands come from DoorDevice.
 */
package com.veldetro.myq.device.type;

import android.content.Context;

import androidx.annotation.DrawableRes;

import com.veldetro.myq.veldetro.R;

public class GateDevice extends DoorDevice
{
    @Override
    public String getErrorMessage(Context context)
    {
        return context.getString(R.string.Gate);
    }

    @Override
    @DrawableRes
    public int getIconResource(boolean state)
    {
        @DrawableRes int iconResource;

        // Icons follow the current state only. State 9, which DoorDevice treats like open when
        // choosing the target, falls to the mid/unknown icon here.
        switch (getCurrentDoorState())
        {
            case 1:
                iconResource = R.drawable.gate_open;
                break;

            case 2:
                iconResource = R.drawable.gate_closed;
                break;

            case 3:
                iconResource = R.drawable.gate_partial;
                break;

            case 4:
                iconResource = R.drawable.gate_opening;
                break;

            case 5:
                iconResource = R.drawable.gate_closing;
                break;

            default:
                iconResource = R.drawable.gate_mid_unknown;
                break;
        }

        return iconResource;
    }

    @Override
    public String getDescription(Context context)
    {
        // The target is 2 when DoorDevice sees the gate as open, stopped, closing or in state 9,
        // so those cases read "Close Gate".
        return context.getString(getDefaultState() == 2 ? R.string.Close_Gate : R.string.Open_Gate);
    }
}
