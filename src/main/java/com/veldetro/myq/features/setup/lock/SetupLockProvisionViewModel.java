/*
 * Adds a discovered lock to the account over BLE and reports progress as one-shot events. register
 * attaches this model to the BLE state manager and the encrypted pipe manager, and
 * addLockToAccount sends the first command. State callbacks then fire the connected, pairing or
 * failed events, and state 14 starts an encrypted ADD_LOCK request. The pipe result decides the
 * outcome: provisionResult becomes true only when a device list refresh finds the lock with a
 * status other than PROVISIONING_FAILED. A failed pipe or refresh, or a lock that is missing or
 * failed, removes the lock on the server and posts false.
 */
package com.veldetro.myq.features.setup.lock;

import android.arch.lifecycle.ViewModel;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.DeviceListManager;
import com.veldetro.api.ble.BleStateManager;
import com.veldetro.api.ble.EncryptedMessageType;
import com.veldetro.api.ble.EncryptedPipeManager;
import com.veldetro.api.client.LockManager;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.logging.AppLogger;
import com.veldetro.drop.bluetooth.framework.BluetoothErrorCodes;
import com.veldetro.drop.bluetooth.lock.DeviceType;
import com.veldetro.myq.base.SingleLiveEvent;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.device.type.LockDevice;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class SetupLockProvisionViewModel extends ViewModel implements BleStateManager.StateListener,
        EncryptedPipeManager.EncryptedPipeListener
{
    private final SingleLiveEvent<Boolean> provisionResult = new SingleLiveEvent<>();

    public final SingleLiveEvent<Boolean> getProvisionResult()
    {
        return this.provisionResult;
    }

    private final SingleLiveEvent<Boolean> pairingEvent = new SingleLiveEvent<>();

    public final SingleLiveEvent<Boolean> getPairingEvent()
    {
        return this.pairingEvent;
    }

    private final SingleLiveEvent<Boolean> failedEvent = new SingleLiveEvent<>();

    public final SingleLiveEvent<Boolean> getFailedEvent()
    {
        return this.failedEvent;
    }

    private final SingleLiveEvent<Boolean> connectedEvent = new SingleLiveEvent<>();

    public final SingleLiveEvent<Boolean> getConnectedEvent()
    {
        return this.connectedEvent;
    }

    /**
     * Fixed at construction; these four values identify the lock in every command, comparison and
     * removal below.
     */
    private final String deviceId;
    private final String deviceAddress;
    private final String deviceName;
    private final String serialNumber;

    /**
     * Static accessors that let the anonymous listeners reach private members of the model.
     */
    public static final String getDeviceIdOf(SetupLockProvisionViewModel model)
    {
        return model.deviceId;
    }

    public static final void deleteLockFromModel(SetupLockProvisionViewModel model, String deviceId)
    {
        model.deleteLock(deviceId);
    }

    public static final void removeLockOf(SetupLockProvisionViewModel model)
    {
        model.removeLock();
    }

    public void addLockToAccount()
    {
        AppLogger.log(AppLogger.LogLevel.DEBUG, this, "addLockToAccount: " + deviceId + ", " + deviceAddress + ", " + deviceName);
        // Nothing is returned here: the model learns of progress only through the listeners
        // attached by register, so register should run first.
        AppServices.getBleStateManager().sendCommand(
                DeviceType.LOCK_LOCKITRON,
                deviceId,
                deviceAddress,null);
    }

    public void register(){
        AppServices.getBleStateManager().addListener((BleStateManager.StateListener)this);
        EncryptedPipeManager.getInstance().addListener((EncryptedPipeManager.EncryptedPipeListener)this);
    }

    /**
     * Must mirror register, or the BLE state manager and the pipe manager keep references to this
     * model.
     */
    public void unregister(){
        AppServices.getBleStateManager().removeListener((BleStateManager.StateListener)this);
        EncryptedPipeManager.getInstance().removeListener((EncryptedPipeManager.EncryptedPipeListener)this);
    }

    public void checkProvisioningFailure(){
        // Only removes the lock on the server if the refreshed list shows it with status
        // PROVISIONING_FAILED; a failed refresh or any other status does nothing and posts no
        // event.
        AppServices.getSessionManager().refreshDeviceList((DeviceListManager.DeviceListListener) new DeviceListManager.DeviceListListener() {
            @Override
            public final void onDeviceListComplete(ApiResponse response, List<Device2> deviceList) {
                if (response.isSuccess()) {
                    Device2 device = Device2.findDevice(getDeviceIdOf(SetupLockProvisionViewModel.this));
                    if (device != null && device.isLock() && Intrinsics.areEqual(((LockDevice)device).getLockRequestStatus(), "PROVISIONING_FAILED")) {
                        deleteLockFromModel(SetupLockProvisionViewModel.this, getDeviceIdOf(SetupLockProvisionViewModel.this));
                    }
                }
            }
        });
    }

    public void cancelAddOperation()
    {
        AppLogger.log(AppLogger.LogLevel.DEBUG, this, "cancelAddOperation");
        String lockId = this.deviceId;
        String serial = this.serialNumber;
        // Cancels the pending pipe request for this serial and id with the user-cancelled reason
        // code; no event is posted here.
        EncryptedPipeManager.getInstance().cancelRequest(serial, lockId,
                BluetoothErrorCodes.Reason.REASON_ENCRYPTED_COMMAND_USER_CANCELLED.getCode());
    }


    @Override
    public void onStateChanged(String deviceAddress, int state, String message)
    {
        AppLogger.log(AppLogger.LogLevel.DEBUG, this, "onBluetoothStateChanged: " + deviceAddress + ", " + state);
        SingleLiveEvent eventData;
        switch(state)
        {
            case 3:
                eventData = this.connectedEvent;
                break;
            case 4:
                eventData = this.pairingEvent;
                break;
            case 5:
                eventData = this.failedEvent;
                break;
            case 10:
            case 12:
                // Codes 10 and 12 post false only for this lock, so callbacks about other devices
                // are ignored; this path does not remove the lock on the server.
                if (Intrinsics.areEqual(this.deviceId, deviceAddress)) {
                    provisionResult.setValue(false);
                }

                return;
            // Starts the encrypted ADD_LOCK request with the id the BLE state manager maps deviceId
            // to. It then falls through to default, so no event fires.
            case 14:

                // The local deviceId shadows the field, so this.deviceId and deviceId in the call
                // below are two different values.
                String deviceId = AppServices.getBleStateManager().getDeviceId(this.deviceId);
                EncryptedPipeManager.getInstance().makeEncryptedPipeRequest(this.serialNumber, this.deviceId,
                        EncryptedMessageType.ADD_LOCK, this.deviceName, deviceId);

            default:
                return;
        }

        // Only codes 3, 4 and 5 reach this line.
        eventData.sendEvent();
    }

    @Override
    public void onEncryptedPipeResult(String address, boolean success, String message)
    {
        AppLogger.log(AppLogger.LogLevel.DEBUG, this, "onSequenceComplete: " + address + ", " + success + ", " + message);
        // Pipe results for any other address are ignored.
        if (Intrinsics.areEqual(this.deviceId, address)) {
            if (!success) {
                removeLock();
            } else {
                AppServices.getSessionManager()
                        .refreshDeviceList((DeviceListManager.DeviceListListener) (new DeviceListManager.DeviceListListener() {
                    @Override
                    public final void onDeviceListComplete(ApiResponse response, List<Device2> deviceList) {
                        if (response.isSuccess()) {
                            Device2 device = Device2.findDevice(getDeviceIdOf(SetupLockProvisionViewModel.this));
                            // Success needs the refresh to succeed and the lock to be found with a
                            // status other than PROVISIONING_FAILED. For example, a successful
                            // refresh where findDevice returns null falls through to removeLockOf,
                            // which removes the lock on the server and posts false.
                            if (device != null && device.isLock() && !Intrinsics.areEqual(((LockDevice)device).getLockRequestStatus(), "PROVISIONING_FAILED")) {
                                getProvisionResult().setValue(true);
                                return;
                            }
                        }

                        removeLockOf(SetupLockProvisionViewModel.this);
                    }
                }));
            }
        }
    }

    private final void deleteLock(String deviceId)
    {
        AppLogger.log(AppLogger.LogLevel.DEBUG, this, "delete lock");
        AppServices.getBleStateManager().hasDevice(deviceId);
        // The server removal is keyed by serial number; LockRemovalCallback drops deviceId from
        // the session only when the server reports success.
        AppServices.getServerConfig().removeLock(serialNumber, (LockManager.RemoveLockCallback)(new LockRemovalCallback(deviceId)));
    }

    private final void removeLock()
    {
        deleteLock(deviceId);
        // False is posted right away, without waiting for the server's removal answer.
        provisionResult.setValue(false);
    }

    /**
     * The serial number comes first here, unlike the order in which the fields are declared and
     * assigned.
     */
    public SetupLockProvisionViewModel(String serialNumber, String deviceId, String deviceAddress, String deviceName)
    {
        super();
        this.deviceId = deviceId;
        this.deviceAddress = deviceAddress;
        this.deviceName = deviceName;
        this.serialNumber = serialNumber;
    }
}
