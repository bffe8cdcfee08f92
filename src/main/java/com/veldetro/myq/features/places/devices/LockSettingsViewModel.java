/*
 * Backs a lock settings screen that talks to the lock over an encrypted pipe. fetchState and
 * saveLockSettings send GET_STATE or UPDATE_LOCK through the EncryptedPipeManager singleton and
 * first record the command in pendingCommand. Replies arrive in onEncryptedPipeResult only between
 * registerListener and unregisterListener. A successful reply refreshes the session device list
 * and republishes settings built from the lock. A failure pushes the pending command to
 * commandFailed, and the view observes all outcomes through the SingleLiveEvent getters.
 */
package com.veldetro.myq.features.places.devices;

import android.arch.lifecycle.ViewModel;
import android.text.TextUtils;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.ble.EncryptedMessageType;
import com.veldetro.api.ble.EncryptedPipeManager;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.base.SingleLiveEvent;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.DeviceRecord;
import com.veldetro.myq.device.type.DeviceCodes;
import com.veldetro.myq.device.type.LockDevice;

import java.util.List;

public class LockSettingsViewModel extends ViewModel implements EncryptedPipeManager.EncryptedPipeListener {

	// Tracks which command is pending so a failure can report it
	private EncryptedMessageType pendingCommand;

    /**
     * The one lock that every request, result filter and built settings record refers to.
     */
    private final LockDevice lock;

    private final SingleLiveEvent<Integer> statusMessage = new SingleLiveEvent<>();
    private final SingleLiveEvent<Void> requestFailed = new SingleLiveEvent<>();
    private final SingleLiveEvent<Void> emptyNameError = new SingleLiveEvent<>();
    private final SingleLiveEvent<Void> deviceNotFound = new SingleLiveEvent<>();
    private final SingleLiveEvent<DeviceRecord> lockSettingsResult = new SingleLiveEvent<>();
    private final SingleLiveEvent<Boolean> saveSucceeded = new SingleLiveEvent<>();
    private final SingleLiveEvent<Boolean> updateSucceeded = new SingleLiveEvent<>();
    private final SingleLiveEvent<EncryptedMessageType> commandFailed = new SingleLiveEvent<>();

    public LockSettingsViewModel(LockDevice lockDevice) {
    	this.lock = lockDevice;
    }

    /**
     * Maps lock fields onto generic record slots: name into id, rotation state into state,
     * firmware into type, battery percentage into label and the low-battery flag into enabled.
     */
    private DeviceRecord buildLockSettings(LockDevice lockDevice) {
        DeviceRecord settings = new DeviceRecord();

        settings.setId(lockDevice.getName());
        // The state is COUNTER_CLOCKWISE_LOCKED only when the lock detail string equals that
        // constant's text. Any other value, including null, gives COUNTER_CLOCKWISE_UNLOCKED.
        settings.setState(DeviceCodes.RotationDirection.COUNTER_CLOCKWISE_LOCKED.toString().equals(lockDevice.getLockDetail()) ? DeviceCodes.RotationDirection.COUNTER_CLOCKWISE_LOCKED : DeviceCodes.RotationDirection.COUNTER_CLOCKWISE_UNLOCKED);
        settings.setType(lockDevice.getFirmwareVersion());
        settings.setLabel(lockDevice.getBatteryPercentage());
        settings.setEnabled(lockDevice.hasLowBattery());

        return settings;
    }

    /**
     * A failed refresh publishes nothing. A successful one publishes a record rebuilt from the
     * current lock object.
     */
    private void onLockUpdate(ApiResponse apiResponse, List devices) {
        if (apiResponse.isSuccess()) {
            // Do a soft reload of lock settings
            DeviceRecord settings = getLockSettings();
            lockSettingsResult.setValue(settings);
        }
    }

    /**
     * Saving is shown before sending. pendingCommand is set first so a failure reported later
     * names UPDATE_LOCK.
     */
    private void sendLockUpdate(String name, DeviceCodes.RotationDirection newState) {
        statusMessage.setValue(R.string.Saving);

	    pendingCommand = EncryptedMessageType.UPDATE_LOCK;
		if (!EncryptedPipeManager.getInstance().makeEncryptedPipeRequest(lock.getSerialNumber(), lock.getDeviceId(), EncryptedMessageType.UPDATE_LOCK, name, newState)) {
	        // A request the manager refuses fires both requestFailed and commandFailed.
	        requestFailed.sendEvent();
	        commandFailed.setValue(pendingCommand);
		}
    }

    private void observeLockUpdates() {
        AppServices.getSessionManager().refreshDeviceList((apiResponse, devices) -> onLockUpdate(apiResponse, devices));
    }

    public void fetchState() {
    	statusMessage.setValue(R.string.loading);

	    pendingCommand = EncryptedMessageType.GET_STATE;
	    if (!EncryptedPipeManager.getInstance().makeEncryptedPipeRequest(lock.getSerialNumber(), lock.getDeviceId(), EncryptedMessageType.GET_STATE)) {
	        requestFailed.sendEvent();
	        commandFailed.setValue(pendingCommand);
	    }
    }

    /**
     * Cancels any pipe request of the given message type for this lock; it sends nothing new.
     */
    public void sendLockCommand(int messageType) {
        EncryptedPipeManager.getInstance().cancelRequest(lock.getSerialNumber(), lock.getDeviceId(), messageType);
    }

    public void saveLockSettings(String name, DeviceCodes.RotationDirection newState) {
        // TextUtils.isEmpty treats null and "" alike, so both fire emptyNameError.
        if (TextUtils.isEmpty(name)) {
            emptyNameError.sendEvent();
        }
        else if (AppServices.getSessionManager().isNonGatewayNameUnique(name)) {
            sendLockUpdate(name, newState);
        }
        else {
            deviceNotFound.sendEvent();
        }
    }

    @Override
    public void onEncryptedPipeResult(String serialNumber, boolean success, String message) {
	    // Every result is logged at ERROR level before any filtering.
	    AppLogger.log(AppLogger.LogLevel.ERROR, this, "onSequenceComplete " + serialNumber + " Success: " + success);

	    // Results are handled only when the first argument equals the lock's device id; all others
	    // are ignored.
	    if (serialNumber != null && serialNumber.equals(lock.getDeviceId())) {
		    if ( success ) {
			    observeLockUpdates();
			    // Only an UPDATE_LOCK success fires updateSucceeded. A GET_STATE success only
			    // triggers the device-list refresh.
			    if ( pendingCommand == EncryptedMessageType.UPDATE_LOCK ) {
					updateSucceeded.setValue( true );
			    }
		    }
		    else {
	        	// The command reported is whichever was sent last, because a second request before
	        	// a reply overwrites pendingCommand.
	        	commandFailed.setValue(pendingCommand);
		    }
	    }
    }

    public DeviceRecord getLockSettings() {
        return buildLockSettings(lock);
    }

    public SingleLiveEvent<Integer> getStatusMessage() {
        return statusMessage;
    }

    public SingleLiveEvent<Void> getRequestFailed() {
        return requestFailed;
    }

    public SingleLiveEvent<Void> getEmptyNameError() {
        return emptyNameError;
    }

    public SingleLiveEvent<Void> getDeviceNotFound() {
        return deviceNotFound;
    }

    public SingleLiveEvent<DeviceRecord> getLockSettingsResult() {
        return lockSettingsResult;
    }

    public SingleLiveEvent<Boolean> getSaveSucceeded() {
        return saveSucceeded;
    }

    public SingleLiveEvent<Boolean> getUpdateSucceeded() {
	    return updateSucceeded;
    }

    public SingleLiveEvent<EncryptedMessageType> getCommandFailed() {
        return commandFailed;
    }

    /**
     * Must be called for onEncryptedPipeResult to receive anything; pair it with
     * unregisterListener.
     */
    public void registerListener() {
        EncryptedPipeManager.getInstance().addListener(this);
    }

    public void unregisterListener() {
        EncryptedPipeManager.getInstance().removeListener(this);
    }
}
