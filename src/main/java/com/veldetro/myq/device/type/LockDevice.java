/*
 * Bluetooth lock built on BluetoothDevice2. When the state object is set, firmware, direction and
 * command result are copied from it in reset, and the numeric lock state is asked of the
 * BleStateManager by device id. attachCallback sends the opposite of the current state through the
 * BleStateManager and reports only whether the send was accepted. Bluetooth error codes are mapped
 * three ways, to a message, a tag and a recoverable flag, so a new code must be added to all three
 * switches.
 */
package com.veldetro.myq.device.type;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.client.DeviceApiClient;
import com.veldetro.api.device.DeviceStatus;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.veldetro.R;

/**
 * Lock reached over Bluetooth: 0 is locked, 1 unlocked, 2 unknown. While the state object is set,
 * the lock state comes from the BleStateManager rather than extras.
 */
public class LockDevice extends BluetoothDevice2
{
	/**
	 * These are filled from the state object in reset and stay null until reset runs with a
	 * non-null state.
	 */
	private String lockFirmware;
	private String lockDetail;
	private String lockRequestStatus;

	public LockDevice()
	{
		family = "locks";
	}

	/**
	 * A missing command execution counts as "SUCCESS", so a lock that has never run a command
	 * reads as successful. state must be non-null here, which reset checks before calling.
	 */
	private String getCommandResult()
	{
		String result;

		DeviceStatus deviceStatus = state.getCommandExecution();
		if (deviceStatus != null)
		{
			result = deviceStatus.getStatus();
		}
		else
		{
			result = "SUCCESS";
		}

		return result;
	}

	@StringRes
	private int getLockStateStringRes(final int currentState)
	{
		@StringRes int stateStringRes;

		switch (currentState)
		{
			case 0:
				stateStringRes = R.string.Locked;
				break;

			case 1:
				stateStringRes = R.string.Unlocked;
				break;

			default:
				stateStringRes = R.string.Unknown;
				break;
		}

		return stateStringRes;
	}

	/**
	 * Used only for the debug log. Values other than 0 and 1 print as their number; for example, 2
	 * prints "2".
	 */
	private String getLockStateName(final int currentState)
	{
		String stateName;

		switch (currentState)
		{
			case 0:
				stateName = "LOCKED";
				break;

			case 1:
				stateName = "UNLOCKED";
				break;

			default:
				stateName = Integer.toString(currentState);
				break;
		}

		return stateName;
	}

	@Override
	public boolean hasLowBattery()
	{
		boolean hasLowBattery;
		// Without a state object, or if the battery query fails, the base class battery information
		// is used.
		try
		{
			// state.isLowBattery sits inside the try, so any exception it throws falls back to the
			// base battery flag instead of escaping.
			hasLowBattery = state != null ? state.isLowBattery() : super.hasLowBattery();
		}
		catch (Exception ex)
		{
			AppLogger.log(AppLogger.LogLevel.DEBUG, "Battery query failed: " + ex);
			hasLowBattery = super.hasLowBattery();
		}

		return hasLowBattery;
	}

	@Override
	public boolean isOnline2()
	{
		// Reported online whatever the state object or extras say.
		return true;
	}

	/**
	 * Returns the value reset copied from the state object instead of the extras-based firmware.
	 * It is null when no state has been seen.
	 */
	@Override
	public String getFirmwareVersion()
	{
		return lockFirmware;
	}

	/**
	 * True only for locked (0) or unlocked (1). Unknown (2) and -1 count as undetermined.
	 */
	public boolean isDetermined()
	{
		int currentState = getCurrentDoorState();
		return (currentState == 0 || currentState == 1);
	}

	public String getLockRequestStatus()
	{
		return lockRequestStatus;
	}

	@Override
	public String getClosedStateValue(final int atState)
	{
		// Returns the opposite of the passed state as text: locked 0 gives "1", unlocked 1 gives
		// "0", and anything else gives "2". getOpenStateValue returns the same result.
		String closedStateValue = String.valueOf(2);

		if (atState == 0)
		{
			closedStateValue = String.valueOf(1);
		}
		else if (atState == 1)
		{
			closedStateValue = String.valueOf(0);
		}

		return closedStateValue;
	}

	@Override
	public String getAlternateStatusText(int atState, long lastUpdateTime, boolean useDesiredState, HomeTabsActivity activity)
	{
		// Shows only the lock state word, without any age, even though a timestamp and a flag are
		// passed in.
		return activity.getString(getLockStateStringRes(atState));
	}

	@Override
	public String getErrorMessage(Context context)
	{
		return context.getString(R.string.Lock);
	}

	public String getBluetoothErrorMessage(final Context context, final int errorCode)
	{
		@StringRes int resourceId;

		// Codes 4, 5 and 3 name a specific cause. -1, 2, 8, 10 and 12 are all shown as out of
		// range. Any other code yields an empty string rather than a message.
		switch (errorCode)
		{
			case 4:
				resourceId = R.string.bluetooth_off;
				break;

			case 5:
				resourceId = R.string.location_off;
				break;

			case 3:
				resourceId = R.string.bluetooth_not_supported;
				break;

			case -1:
			case 2:
			case 8:
			case 10:
			case 12:
				resourceId = R.string.bluetooth_out_of_range_error;
				break;

			default:
				return "";
		}

		return context.getString(resourceId);
	}

	@Override
	public void reset()
	{
		// super.reset fills the battery and firmware fields from extras first. The state fields
		// below are read only when state is non-null.
		super.reset();

		if (state != null)
		{
			lockFirmware = state.getFirmwareVersion();
			lockDetail = state.getLockedDirection();
			lockRequestStatus = getCommandResult();
		}
	}

	@Override
	public void attachCallback(DeviceCallback deviceCallback, DeviceApiClient deviceApiClient)
	{
		// The target is the opposite of the current state. Locked (0) sends 1, while unlocked or
		// unknown sends 0.
		int currentDoorState = getCurrentDoorState();
		int desiredState = getDefaultState();

		AppLogger.log(AppLogger.LogLevel.DEBUG, "mInitialState " + getLockStateName(currentDoorState) + "mDesiredState=" + getLockStateName(desiredState));

		boolean sendCommandStatus = AppServices.getBleStateManager().sendLockCommand(this, desiredState);
		// The callback receives the send result at once, with an empty message; unlike the door
		// and lamp, it is not tied to an API response. deviceCallback must be non-null here.
		deviceCallback.onResult(sendCommandStatus, "");
	}

	public String getLockDetail()
	{
		return lockDetail;
	}

	@Override
	public int getDefaultValue()
	{
		return -1;
	}

	@Override
	public int getIconResource(boolean useDesired)
	{
		@DrawableRes int iconResource;

		// Values outside 0 to 2 give 0 and fall back to BluetoothDevice2, which shows a spinner
		// for states 6, 7, 9 and 11 and otherwise defers to Device2.
		switch (getCurrentDoorState())
		{
			case 0:
				iconResource = R.drawable.lock_locked;
				break;

			case 1:
				iconResource = R.drawable.lock_unlocked;
				break;

			case 2:
				iconResource = R.drawable.lock_unknown;
				break;

			default:
				iconResource = 0;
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
		String openStateValue = String.valueOf(2);
		if (atState == 0)
		{
			openStateValue = String.valueOf(1);
		}
		else if (atState == 1)
		{
			openStateValue = String.valueOf(0);
		}

		return openStateValue;
	}

	@Override
	public String getTimedStatus(int atState, long lastUpdateTime, boolean useDesiredState, HomeTabsActivity activity)
	{
		return "";
	}

	@Override
	public String getDoorStateKey()
	{
		return "lockstate";
	}

	@Override
	public String getDescription(Context context)
	{
		return context.getString(getDefaultState() == 0 ? R.string.Lock : R.string.Unlock);
	}

	@Override
	public String getDesiredDoorStateKey()
	{
		return "desiredlockstate";
	}

	/**
	 * Keep these cases in step with getBluetoothErrorMessage and isRecoverableError. Unlisted
	 * codes give an empty tag.
	 */
	public String getBluetoothErrorTag(final int errorCode)
	{
		String tagString = "";

		switch (errorCode)
		{
			case 4:
				tagString = "bluetooth_off_error_tag";
				break;

			case 5:
				tagString = "location_off_error_tag";
				break;

			case 3:
				tagString = "bluetooth_not_supported_tag";
				break;

			case -1:
			case 2:
			case 8:
			case 10:
			case 12:
				tagString = "bluetooth_out_of_range_error_tag";
				break;

			default:
				break;
		}

		return tagString;
	}

	@Override
	public int getCurrentDoorState()
	{
		int currentState;

		if (state != null)
		{
			String stateText;

			if (state.getLockState() != null)
			{
				stateText = state.getLockState();
			}
			else
			{
				stateText = "unknown";
			}

			// The reported text does not decide the result; the client supplies the state
			if (!stateText.equalsIgnoreCase("locked"))
			{
				stateText.equalsIgnoreCase("unlocked");
			}
			currentState = AppServices.getBleStateManager().getLockState(getDeviceId());
		}
		else
		{
			currentState = super.getCurrentDoorState();
		}
		return currentState;
	}

	/**
	 * True for exactly the codes that getBluetoothErrorMessage maps to a message, so a non-empty
	 * message and a recoverable flag always go together.
	 */
	public boolean isRecoverableError(final int errorCode)
	{
		boolean isRecoverableError;

		switch (errorCode)
		{
			case 4:
			case 5:
			case 3:
			case -1:
			case 2:
			case 8:
			case 10:
			case 12:
				isRecoverableError = true;
				break;

			default:
				isRecoverableError = false;
				break;
		}

		return isRecoverableError;
	}

	@Override
	public int getDefaultState()
	{
		// Locked (0) targets unlocked (1). Every other value, including unknown, targets locked
		// (0), which getDescription shows as "Lock".
		return getCurrentDoorState() == 0 ? 1 : 0;
	}
}
