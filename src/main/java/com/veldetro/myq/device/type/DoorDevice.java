/*
 * Door opener model built on Device2. getCurrentDoorState turns the "door_state" text in extras
 * into a numeric state. getDefaultState, the icon, the state text, the description and the command
 * sent by attachCallback all derive from that number. The target state is closed when the door is
 * open, stopped, closing or in state 9, and open otherwise. The garage, gate and commercial
 * subclasses override icons and labels but keep this parsing and command logic.
 */
package com.veldetro.myq.device.type;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.veldetro.api.client.DeviceApiClient;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;

import java.util.Locale;

public class DoorDevice extends Device2
{
	/**
	 * Forwards the API response to the caller's callback. A null callback means the command is
	 * still sent, but nobody is told the outcome.
	 */
	private static void invokeCallback(DeviceCallback callback, ApiResponse response)
	{
		if (callback != null)
		{
			callback.onResponse(response);
		}
	}

	@StringRes
	public int getStateStringRes(int atState, boolean useDesiredState)
	{
		@StringRes int stringResource;

		// With useDesiredState true, stable states show the move toward the target. Open (1 or 9)
		// and stopped (3) read "Closing", and closed (2) reads "Opening". In-motion and other
		// states ignore the flag.
		switch (atState)
		{
			case 4:
				stringResource = R.string.Opening;
				break;

			case 1:
			case 9:
				if (useDesiredState)
				{
					stringResource = R.string.Closing;
				}
				else
				{
					stringResource = R.string.Open;
				}
				break;

			case 2:
				if (useDesiredState)
				{
					stringResource = R.string.Opening;
				}
				else
				{
					stringResource = R.string.Closed;
				}
				break;

			case 3:
				stringResource = R.string.Stopped;
				if (useDesiredState)
				{
					stringResource = R.string.Closing;
				}
				break;

			case 5:
				stringResource = R.string.Closing;
				break;

			case 6:
				stringResource = R.string.PosilockDown;
				break;

			case 10:
				stringResource = R.string.Offline;
				break;

			case 7:
				stringResource = R.string.AutoReverse;
				break;

			case 8:
				stringResource = R.string.Moving;
				break;

			default:
				stringResource = R.string.Unknown;
				break;
		}

		return stringResource;
	}

	@Override
	public String getAlternateStatusText(int atState, long lastUpdateTime, boolean useDesiredState, HomeTabsActivity activity)
	{
		@StringRes int stateStringRes = getStateStringRes(atState, useDesiredState);
		// When elapsed-time display is off, the age is folded into the status through
		// formatStatusWithAge. When it is on, only the bare state is returned here, and
		// getTimedStatus supplies the elapsed text.
		if (!AppServices.getPreferences().isElapsedTimeEnabled())
		{
			return super.formatStatusWithAge(stateStringRes, lastUpdateTime, activity);
		}
		return activity.getString(stateStringRes);
	}

	@Override
	public void attachCallback(DeviceCallback deviceCallback, DeviceApiClient deviceApiClient)
	{
		// A target of 1 sends "open"; any other value sends "close". For example, a stopped door
		// (3) has target 2, so "close" is sent.
		String command = getDefaultState() == 1 ? "open" : "close";
		deviceApiClient.sendDeviceCommand(this, command, response -> invokeCallback(deviceCallback, response));
	}

	@Override
	@DrawableRes
	public int getIconResource(boolean useDesired)
	{
		@DrawableRes int iconResource = R.drawable.gdo_opening;
		int currentState = getCurrentDoorState();
		// State 0, or a device that is not controllable, shows the unknown icon before the switch
		// is reached.
		if (currentState == 0 || !isControllable())
		{
			iconResource = R.drawable.gdo_unknown;
		}
		else
		{
			switch (currentState)
			{
				case 2:
					// The icon starts as gdo_opening, so a closed door with useDesired set shows
					// the opening icon. Case 4 keeps that starting value too.
					iconResource = useDesired ? iconResource : R.drawable.gdo_closed;
					break;

				case 1:
				case 9:
					iconResource = useDesired ? R.drawable.gdo_closing : R.drawable.gdo_open;
					break;

				case 4:
					break;

				case 5:
					iconResource = R.drawable.gdo_closing;
					break;

				case 3:
					iconResource = useDesired ? R.drawable.gdo_closing : R.drawable.gdo_partial;
					break;

				default:
					iconResource = R.drawable.gdo_unknown;
			}
		}

		return iconResource;
	}

	@Override
	public String getTimedStatus(int atState, long lastUpdateTime, boolean useDesiredState, HomeTabsActivity activity)
	{
		String statusText = "";
		if (AppServices.getPreferences().isElapsedTimeEnabled())
		{
			statusText = getElapsedText(lastUpdateTime, activity);
		}
		return statusText;
	}

	@Override
	public String getDescription(Context context)
	{
		return context.getString(getDefaultState() == 2 ? R.string.Close_Door : R.string.Open_Door);
	}

	@Override
	public int getCurrentDoorState()
	{
		int doorState;
		if (extras != null)
		{
			// The text is lowercased with Locale.US, so matching does not depend on the device
			// locale. A missing key becomes "unknown" and maps to -1, as does any unlisted word.
			// This branch never yields 6, 7, 9 or 10; within this class those come only from the
			// Device2 fallback.
			String stateText = extras.optString("door_state", "unknown").toLowerCase(Locale.US);
			switch (stateText)
			{
				case "stopped":
					doorState = 3;
					break;

				case "moving":
					doorState = 8;
					break;

				case "opening":
					doorState = 4;
					break;

				case "closing":
					doorState = 5;
					break;

				case "open":
					doorState = 1;
					break;

				case "closed":
					doorState = 2;
					break;

				default:
					doorState = -1;
					break;
			}
		}
		else
		{
			doorState = super.getCurrentDoorState();
		}
		return doorState;
	}

	@Override
	public int getDefaultState()
	{
		int desiredDoorState = 1;

		// Opening (4), moving (8) and unknown (-1) keep the default of 1, so the next command
		// opens.
		switch (getCurrentDoorState())
		{
			case 1:
			case 3:
			case 5:
			case 9:
				desiredDoorState = 2;
				break;

			default:
				break;
		}

		return desiredDoorState;
	}
}
