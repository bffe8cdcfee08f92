/*
 * Drives the app's Bluetooth service for lock devices and reports what happens to StateListeners.
 * The addDevice methods register a local broadcast receiver and then start a scan. The receiver
 * turns each lock, encrypted-pipe or Bluetooth broadcast into a numeric code through toStateCode
 * and passes it to every listener while holding lock. getLockState instead polls the service and
 * stores the result per serial, keeping a failure code while the service reports only an active
 * one. reset drops connections and stored codes but keeps the receiver and listeners, while clear
 * closes the service and unregisters the receiver.
 */
package com.veldetro.api.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.logging.AppLogger;
import com.veldetro.drop.bluetooth.framework.ActionType;
import com.veldetro.drop.bluetooth.framework.BluetoothState;
import com.veldetro.drop.bluetooth.framework.command.Command;
import com.veldetro.drop.bluetooth.framework.command.EncryptedEvent;
import com.veldetro.drop.bluetooth.lock.DeviceType;
import com.veldetro.drop.bluetooth.lock.PeripheralAction;
import com.veldetro.drop.bluetooth.lock.state.LockState;
import com.veldetro.myq.device.Device2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Relays the BluetoothService's Bluetooth and lock broadcasts to StateListeners as numeric codes.
 * It keeps the last code per serial number, updated only by getLockState and removeDevice and
 * cleared by reset.
 */
public class BleStateManager {
    public interface StateListener {
        /**
         * address is set only for a device-discovered Bluetooth event. Lock and encrypted events
         * pass null.
         */
        void onStateChanged(String deviceSerial, int state, String address);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            String deviceId;
            String deviceAddress = null;
            PeripheralAction state;
            // The action type is read from an int extra as an ordinal, with 0 when absent. The
            // action string then picks the concrete state within that type.
            ActionType actionType = ActionType.fromOrdinal(intent.getIntExtra("actionTypeKey", 0));
            switch (actionType) {
                case ACTION_TYPE_LOCK_STATE:
                case ACTION_TYPE_INITIAL_LOCK_STATE:
                    deviceId = intent.getStringExtra("deviceNameKey");
                    state = LockState.fromValue(action);
                    // Lock events without a device name, or with an action that maps to no
                    // LockState, are dropped before any listener hears them.
                    if (TextUtils.isEmpty(deviceId) || state == null) {
                        return;
                    }
                    AppLogger.debug(this, "deviceId=" + deviceId + " state=" + state);
                    break;
                case ACTION_TYPE_ENCRYPTED_STATE:
                    deviceId = intent.getStringExtra("deviceNameKey");
                    state = EncryptedEvent.fromValue(action);
                    if (TextUtils.isEmpty(deviceId) || state == null) {
                        return;
                    }
                    AppLogger.debug(this, "deviceId=" + deviceId + " state=" + state);
                    break;
                case ACTION_TYPE_BLUETOOTH_STATE:
                    deviceId = intent.getStringExtra("deviceNameKey");
                    // Unlike lock events, Bluetooth events go out even when deviceId is null or
                    // empty. Only an unrecognised action is dropped.
                    BluetoothState btState = BluetoothState.fromAction(action);
                    if (btState != null) {
                        AppLogger.debug(this, "deviceId=" + deviceId + " state=" + btState);
                        if (btState == BluetoothState.BLUETOOTH_DEVICE_DISCOVERED) {
                            deviceAddress = intent.getStringExtra("deviceAddressKey");
                        }
                        dispatchStateChanged(deviceId, toStateCode(btState), deviceAddress);
                    }
                    // Returning here stops the shared dispatch below from sending the same event
                    // twice.
                    return;
                default:
                    return;
            }

            dispatchStateChanged(deviceId, toStateCode(state), null);
        }

        private void dispatchStateChanged(String serialNumber, int state, String address) {
            // Listeners run on the thread that delivers the broadcast, and lock is held
            // throughout. Calls to addListener or removeListener on other threads wait until every
            // listener has returned.
            synchronized (lock) {
                for (StateListener listener : listeners) {
                    listener.onStateChanged(serialNumber, state, address);
                }
            }
        }
    };

    /**
     * Not guarded by lock, unlike listeners.
     */
    private HashMap<String, Integer> deviceStates = new HashMap<>();
    /**
     * Holds no duplicates and is notified in the order listeners were added.
     */
    private final ArrayList<StateListener> listeners = new ArrayList<>();
    private final Object lock = new Object();
    private boolean registered = false;

    // Maps a peripheral event to the numeric state code reported to listeners; -1 is unknown.
    private int toStateCode(PeripheralAction state) {
        if (state instanceof BluetoothState) {
            BluetoothState btState = (BluetoothState) state;
            switch (btState) {
                case BLUETOOTH_DEVICE_DISCOVERED:
                    return 7;
                case BLUETOOTH_SCAN_TIMEOUT:
                    return 8;
                case BLUETOOTH_CONNECT_FAILURE:
                    return 10;
                case BLUETOOTH_CONNECTING:
                    return 9;
                case BLUETOOTH_CONNECTED:
                    return 11;
                case BLUETOOTH_DISCONNECTED:
                    return 12;
                case BLUETOOTH_NOT_SUPPORTED:
                    return 3;
                case BLUETOOTH_OFF:
                    return 4;
                case LOCATION_OFF:
                    return 5;
                case BLUETOOTH_SCANNING:
                    return 6;
                default:
                    return -1;
            }
        } else if (state instanceof LockState) {
            LockState lockState = (LockState) state;
            // Any lock state other than LOCK and UNLOCK reports 2, which isActiveState treats as
            // active.
            switch (lockState) {
                case LOCK:
                    return 0;
                case UNLOCK:
                    return 1;
                default:
                    return 2;
            }
        } else if (state instanceof EncryptedEvent) {
            EncryptedEvent lockState = (EncryptedEvent) state;
            // Encrypted events other than ENCRYPTED_PIPE_ENABLED fall through to -1.
            switch (lockState) {
                case ENCRYPTED_PIPE_ENABLED:
                    return 14;
            }
        }

        // A null state also ends here, because instanceof is false for null.
        return -1;
    }

    private boolean isActiveState(int state) {
        // The active codes are 2 (other lock state), 6 (scanning), 7 (discovered), 9 (connecting)
        // and 11 (connected), as toStateCode assigns them.
        switch (state) {
            case 2:
            case 9:
            case 11:
            case 6:
            case 7:
                return true;
        }
        return false;
    }

    private List<Device2> filterDevices(List<Device2> devices) {
        // Keeps only Bluetooth devices. In monitor-only mode it also keeps only those whose
        // account matches the current one. A null list yields an empty result.
        List<Device2> result = new ArrayList<>();
        if (devices != null) {
            for (Device2 d : devices) {
                if (d.isBluetooth() && isOwnDevice(d)) {
                    result.add(d);
                }
            }
        }
        return result;
    }

    private boolean isFailureState(int state) {
        // The failure codes are 8 (scan timeout), 10 (connect failure) and 12 (disconnected).
        return state == 8 ||
                state == 10 ||
                state == 12;
    }

    private boolean isOwnDevice(Device2 device) {
        return !AppServices.getPreferences().isMonitorOnlyMode() ||
                AppServices.getAppState().getAccountId().contentEquals(device.getAccountId());
    }

    private void registerReceiver() {
        // Registration happens at most once. The flag is cleared only by clear, so reset leaves
        // the receiver registered.
        if (!registered) {
            LocalBroadcastManager.getInstance(AppServices.getApplication().getApplicationContext()).
                    registerReceiver(receiver, buildIntentFilter());
            registered = true;
        }
    }

    private void forgetDevice(String serialNumber) {
        AppServices.getBluetoothService().forgetDevice(serialNumber);
    }

    private static IntentFilter buildIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        // Only these actions reach onReceive, so a new state needs an entry here as well as in
        // toStateCode.
        intentFilter.addAction(BluetoothState.BLUETOOTH_DEVICE_DISCOVERED.getAction());
        intentFilter.addAction(BluetoothState.BLUETOOTH_SCAN_TIMEOUT.getAction());
        intentFilter.addAction(BluetoothState.BLUETOOTH_CONNECT_FAILURE.getAction());
        intentFilter.addAction(BluetoothState.BLUETOOTH_CONNECTING.getAction());
        intentFilter.addAction(BluetoothState.BLUETOOTH_CONNECTED.getAction());
        intentFilter.addAction(BluetoothState.BLUETOOTH_DISCONNECTED.getAction());
        intentFilter.addAction(BluetoothState.BLUETOOTH_NOT_SUPPORTED.getAction());
        intentFilter.addAction(BluetoothState.BLUETOOTH_OFF.getAction());
        intentFilter.addAction(BluetoothState.LOCATION_OFF.getAction());
        intentFilter.addAction(BluetoothState.BLUETOOTH_SCANNING.getAction());

        intentFilter.addAction(LockState.LOCK.getAction());
        intentFilter.addAction(LockState.UNLOCK.getAction());

        intentFilter.addAction(EncryptedEvent.ENCRYPTED_PIPE_ENABLED.getAction());

        return intentFilter;
    }

    private void unregisterReceiver() {
        if (registered) {
            LocalBroadcastManager.getInstance(AppServices.getApplication().getApplicationContext()).unregisterReceiver(receiver);
            // Clearing the flag lets a later addDevice register the receiver again after clear.
            registered = false;
        }
    }

    public void startScanning() {
        // This does not register the receiver. Broadcasts are relayed only after an addDevice or
        // addDevices call has registered it.
        AppServices.getBluetoothService().initialize();
        EncryptedPipeManager.getInstance().start();
    }

    public void addListener(StateListener listener) {
        synchronized (lock) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void addDevice(DeviceType deviceType) {
        // The receiver is registered before the scan starts, so the scan's broadcasts have a
        // receiver.
        registerReceiver();
        AppServices.getBluetoothService().scanForAllDevices(deviceType);
    }

    public void addDevice(Device2 device) {
        List<Device2> devices = new ArrayList<>();
        // Unlike addDevices, this skips filterDevices. The device reaches scanAndConnectAll even
        // if it is not Bluetooth or belongs to another account in monitor-only mode.
        devices.add(device);
        registerReceiver();
        AppServices.getBluetoothService().scanAndConnectAll(devices);
    }

    public void addDevices(List<Device2> devices) {
        devices = filterDevices(devices);
        // An empty result, as from a null list, skips both receiver registration and the scan.
        if (!devices.isEmpty()) {
            registerReceiver();
            AppServices.getBluetoothService().scanAndConnectAll(devices);
        }
    }

    public boolean sendCommand(DeviceType deviceType, String serialNumber, String filename, String commandName) {
        return AppServices.getBluetoothService().connect(deviceType, serialNumber, filename, commandName);
    }

    public boolean startEncryptedCommand(Command command) {
        return AppServices.getBluetoothService().startEncryptedCommand(command);
    }

    public boolean sendLockCommand(Device2 d, int state) {
        return AppServices.getBluetoothService().actuateDevice(d, state);
    }

    public boolean hasDevice(String serialNumber) {
        // This disconnects the device, and the boolean is the result of the service's disconnect.
        return AppServices.getBluetoothService().disconnect(serialNumber);
    }

    /* package */ boolean cancelEncryptedCommand(String serialNumber, int state) {
        return AppServices.getBluetoothService().cancelEncryptedCommand(serialNumber, state);
    }

    public void reset() {
        // The receiver stays registered and the listeners stay attached. Only connections, the
        // encrypted pipe manager and the stored codes are dropped.
        AppServices.getBluetoothService().disconnectAll();
        EncryptedPipeManager.getInstance().stop();
        deviceStates.clear();
    }

    public void removeListener(StateListener listener) {
        synchronized (lock) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    public void removeDevice(String serialNumber) {
        forgetDevice(serialNumber);
        // This stops the service's scanning as a whole, not only for this serial.
        stopScanning();
        // -1 is not a failure code, so the next getLockState replaces it with whatever the
        // client reports.
        deviceStates.put(serialNumber, -1);
    }

    public boolean continueEncryptedCommand(Command command) {
        return AppServices.getBluetoothService().continueEncryptedCommand(command);
    }

    public int getLockState(String serialNumber) {
        int currentStateCode;
        if (deviceStates.containsKey(serialNumber)) {
            currentStateCode = deviceStates.get(serialNumber);
        } else {
            currentStateCode = -1;
        }

        // A stored failure state is kept while the client only reports a transient state.
        int newStateCode = toStateCode(AppServices.getBluetoothService().getDeviceState(serialNumber));
        // Suppose the stored code is 10 (connect failure) and the service reports 9 (connecting).
        // 10 is a failure and 9 is active, so 10 is returned and kept. If the service then reports
        // 0 (locked), the store becomes 0.
        if (!isFailureState(currentStateCode) || !isActiveState(newStateCode)) {
            deviceStates.put(serialNumber, newStateCode);
            return newStateCode;
        }

        return currentStateCode;
    }

    public void stopScanning() {
        AppServices.getBluetoothService().stopScanning();
    }

    public String getDeviceId(String serialNumber) {
        return AppServices.getBluetoothService().getDeviceToken(serialNumber);
    }

    public void clear() {
        // Stored codes and listeners survive this call. reset is what drops the stored codes.
        AppServices.getBluetoothService().close();
        unregisterReceiver();
    }
}
