/*
 * Light module that reads "lamp_state" from extras as 1 for on, 0 for off and -1 for anything
 * else. From that it derives the toggle target, icon, texts and command to send. The target always
 * flips the current state: on goes to off, and off or unknown goes to on. Open and closed state
 * values are the strings "0" and "1", chosen as the opposite of the state passed in.
 */
package com.veldetro.myq.device.type;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.veldetro.api.client.DeviceApiClient;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.api.HttpRequest.ResponseCallback;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;

public class LampDevice extends Device2
{
	/**
	 * runTurnOn and runTurnOff forward the response in the same way. A null callback simply drops
	 * it.
	 */
	private static void runTurnOn(DeviceCallback callback, ApiResponse response)
	{
		if (callback != null)
		{
			callback.onResponse(response);
		}
	}

	private static void runTurnOff(DeviceCallback callback, ApiResponse response)
	{
		if (callback != null)
		{
			callback.onResponse(response);
		}
	}

	@StringRes
	public int getStateStringRes(int atState, boolean useDesiredState)
	{
		@StringRes int stateStringRes;
		// 10 maps to Offline. For lamps the useDesiredState flag changes nothing; for example,
		// state 1 reads "On" whichever way the flag is set.
		switch (atState)
		{
			case 10:
				stateStringRes = R.string.Offline;
				break;

			case 0:
				stateStringRes = R.string.PinOff;
				break;

			case 1:
				stateStringRes = R.string.PinOn;
				break;

			default:
				stateStringRes = R.string.Unknown;
				break;
		}

		return stateStringRes;
	}

	@Override
	public String getClosedStateValue(int atState)
	{
		String closedStateValue;
		// State 1 (on) gives "0"; any other value, including -1, gives "1". getOpenStateValue
		// returns the same result.
		if (atState == 1)
		{
			closedStateValue = String.valueOf(0);
		}
		else
		{
			closedStateValue = String.valueOf(1);
		}
		return closedStateValue;
	}

	@Override
	public String getAlternateStatusText(int atState, long lastUpdateTime, boolean useDesiredState, HomeTabsActivity activity)
	{
		@StringRes int stateStringRes = getStateStringRes(atState, useDesiredState);
		// Same split as DoorDevice: without elapsed-time display the age is folded into the text,
		// otherwise getTimedStatus supplies the elapsed part.
		if (!AppServices.getPreferences().isElapsedTimeEnabled())
		{
			return super.formatStatusWithAge(stateStringRes, lastUpdateTime, activity);
		}
		return activity.getString(stateStringRes);
	}

	@Override
	public String getErrorMessage(Context context)
	{
		return context.getString(R.string.Lamp);
	}

	@Override
	public void attachCallback(DeviceCallback deviceCallback, DeviceApiClient deviceApiClient)
	{
		String command;
		ResponseCallback responseCallback;
		int currentDoorState = getCurrentDoorState();
		// Only a known state sends a command: on sends "turnoff" and off sends "turnon". For -1
		// nothing is sent and the callback is never invoked, so callers must not wait on it.
		if (currentDoorState == 1)
		{
			command = "turnoff";
			responseCallback = response -> runTurnOff(deviceCallback, response);
			deviceApiClient.sendDeviceCommand(this, command, responseCallback);
		}
		else if (currentDoorState == 0)
		{
			command = "turnon";
			responseCallback = response -> runTurnOn(deviceCallback, response);
			deviceApiClient.sendDeviceCommand(this, command, responseCallback);
		}
	}

	@Override
	public int getDefaultValue()
	{
		return -1;
	}

	@Override
	@DrawableRes
	public int getIconResource(boolean useDesired)
	{
		@DrawableRes int iconResource;

		switch (getCurrentDoorState())
		{
			case 0:
				iconResource = R.drawable.light_off;
				break;

			case 1:
				iconResource = R.drawable.light_on;
				break;

			default:
				iconResource = R.drawable.light_unknown;
				break;
		}

		if (iconResource == 0)
		{
			iconResource = super.getIconResource(useDesired);
		}

		return iconResource;
	}

	@Override
	public String getOpenStateValue(int atState)
	{
		String openStateValue = String.valueOf(1);
		if (atState == 1)
		{
			openStateValue = String.valueOf(0);
		}
		return openStateValue;
	}

	@Override
	public String getTimedStatus(int atState, long lastUpdateTime, boolean useDesiredState, HomeTabsActivity activity)
	{
		if (AppServices.getPreferences().isElapsedTimeEnabled())
		{
			return getElapsedText(lastUpdateTime, activity);
		}
		else
		{
			return "";
		}
	}

	@Override
	public String getDoorStateKey()
	{
		return "lightstate";
	}

	@Override
	public String getDescription(Context context)
	{
		return context.getString(getDefaultState() == 1 ? R.string.Turn_On : R.string.Turn_Off);
	}

	@Override
	public String getDesiredDoorStateKey()
	{
		return "desiredlightstate";
	}

	@Override
	public int getCurrentDoorState()
	{
		int currentState;
		if (extras != null)
		{
			// Matching ignores case, so "ON" and "on" both give 1. A missing key reads as
			// "unknown" and gives -1.
			String stateText = extras.optString("lamp_state", "unknown");

			if (stateText.equalsIgnoreCase("On"))
			{
				currentState = 1;
			}

			else if (stateText.equalsIgnoreCase("Off"))
			{
				currentState = 0;
			}
			else
			{
				currentState = -1;
			}
		}
		else
		{
			// Without extras, the Device2 state is used as it stands.
			currentState = super.getCurrentDoorState();
		}

		return currentState;
	}

	@Override
	public int getDefaultState()
	{
		// On (1) targets 0, while off (0) and unknown (-1) target 1. So getDescription shows "Turn
		// On" unless the lamp is known to be on.
		return getCurrentDoorState() == 1 ? 0 : 1;
	}
}
