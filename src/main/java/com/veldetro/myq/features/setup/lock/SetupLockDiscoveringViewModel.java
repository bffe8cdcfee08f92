/*
 * Runs the BLE scan for Lockitron locks and turns BLE state callbacks into one-shot events for the
 * discovering screen. startDiscovery registers this model with the shared BLE state manager;
 * stopDiscovery stops scanning and removes it again. In between, onStateChanged maps state codes
 * to the ready, pairing, error and timeout events. One code instead carries a BLE address in its
 * message. For that code the model looks up the device id on the server and posts a LockInfo for
 * each returned lock that has a printed serial number.
 */
package com.veldetro.myq.features.setup.lock;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.content.Context;
import android.text.TextUtils;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.ble.BleStateManager;
import com.veldetro.api.client.LockManager;
import com.veldetro.logging.AppLogger;
import com.veldetro.drop.bluetooth.lock.DeviceType;
import com.veldetro.drop.bluetooth.support.BluetoothSupport;
import com.veldetro.api.command.LockList;
import com.veldetro.api.command.LockSerial;
import com.veldetro.myq.base.SingleLiveEvent;
import com.veldetro.myq.device.LockInfo;

public final class SetupLockDiscoveringViewModel extends AndroidViewModel implements BleStateManager.StateListener
{
    /**
     * Takes one setValue per qualifying lock, so a lookup that returns several locks posts several
     * values in a row.
     */
    private final SingleLiveEvent<LockInfo> discoveredLocks = new SingleLiveEvent<>();
    public final SingleLiveEvent<LockInfo> getDiscoveredLocks()
    {
        return this.discoveredLocks;
    }

    private final SingleLiveEvent<Void> timeoutEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<Void> getTimeoutEvent()
    {
        return this.timeoutEvent;
    }

    private final SingleLiveEvent<Void> pairingEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<Void> getPairingEvent()
    {
        return this.pairingEvent;
    }

    private final SingleLiveEvent<Void> errorEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<Void> getErrorEvent()
    {
        return this.errorEvent;
    }

    private final SingleLiveEvent<Void> readyEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<Void> getReadyEvent()
    {
        return this.readyEvent;
    }

    /**
     * Returns false without touching the BLE state manager when BLE is unsupported. Any running
     * scan is stopped before this model registers and adds the lock device type.
     */
    public final boolean startDiscovery()
    {

        // The application serves as the Context for the BLE support check.
        boolean blPresent =  BluetoothSupport.isBluetoothLeSupported((Context)this.getApplication());
        if(blPresent){
            AppServices.getBleStateManager().stopScanning();
            AppServices.getBleStateManager().addListener((BleStateManager.StateListener)this);
            AppServices.getBleStateManager().addDevice(DeviceType.LOCK_LOCKITRON);
        }
        return blPresent;
    }

    /**
     * Undoes the listener registration of startDiscovery and stops any scan; it does not check
     * whether discovery was ever started.
     */
    public final void stopDiscovery()
    {
        AppServices.getBleStateManager().stopScanning();
        AppServices.getBleStateManager().removeListener((BleStateManager.StateListener)this);
    }

    private void addToDiscoveredDevices(String deviceId, String deviceAddress)
    {
        AppLogger.log(AppLogger.LogLevel.DEBUG, this, "addToDiscoveredDevices: deviceId=" + deviceId +
                ", deviceAddress=" + deviceAddress);
        // A null id or address skips the server lookup, so nothing is posted.
        if (deviceId != null && deviceAddress != null) {
            // The error string of the lookup is not read: a null result or a null locks array
            // simply posts nothing.
            AppServices.getServerConfig().lookupLocks(new String[]{deviceId}, (LockManager.LookupLocksCallback) new LockManager.LookupLocksCallback() {
                @Override
                public final void onLookupLocksComplete(LockList result, String err) {
                    if (result != null && result.locks != null) {
                        LockSerial[] locks = result.locks;
                        int count = locks.length;
                        for (int index = 0; index < count; ++index) {
                            LockSerial lock = locks[index];
                            // TextUtils.isEmpty treats null and "" alike, so locks without a
                            // printed serial number are skipped.
                            if (!TextUtils.isEmpty(lock.getPrintedSerialNumber())) {
                                // Combines the BLE id, the server serial, the BLE address and the
                                // printed serial. For example, if the lookup returns two locks and
                                // one has an empty printed serial, exactly one LockInfo is posted.
                                LockInfo lockInfo = new LockInfo(deviceId, lock.getSerialNumber(), deviceAddress, lock.getPrintedSerialNumber());
                                SetupLockDiscoveringViewModel.this.getDiscoveredLocks().setValue(lockInfo);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onStateChanged(String deviceId, int state, String message)
    {
        AppLogger.log(AppLogger.LogLevel.DEBUG, this, "Device ID=" + deviceId + ", state=" + state);
        SingleLiveEvent eventData;
        // Codes 3, 4, 5 and 8 each send one event, code 7 starts a server lookup, and 6 or any
        // other code is ignored.
        switch(state)
        {
            case 3:
                eventData = this.readyEvent;
                break;
            case 4:
                eventData = this.pairingEvent;
                break;
            case 5:
                eventData = this.errorEvent;
                break;
            case 6:
            default:
                return;
            case 7:
                // For this code the message argument is used as the device address.
                this.addToDiscoveredDevices(deviceId, message);
                return;
            case 8:
                eventData = this.timeoutEvent;
        }

        // Reached only by the cases that break out of the switch; the others have already
        // returned.
        eventData.sendEvent();
    }

    public SetupLockDiscoveringViewModel(Application application)
    {
        super(application);
    }
}
