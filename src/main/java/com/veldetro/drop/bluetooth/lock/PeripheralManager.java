/*
 * Keeps a registry of Bluetooth LE peripherals keyed by name and routes each per-device operation
 * to that peripheral's current connection. Callers first call createPeripheral and usually
 * setAddress, then connect, optionally authenticate, and then send codes, commands or actuations;
 * each step looks the peripheral up again by name. For unknown names, the boolean operations
 * return false, getDeviceData returns an empty string and state updates are skipped. State changes
 * are stored on the peripheral and announced through LocalBroadcastManager.
 */
package com.veldetro.drop.bluetooth.lock;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.veldetro.drop.bluetooth.framework.ActionType;
import com.veldetro.drop.bluetooth.framework.BluetoothFramework;
import com.veldetro.drop.bluetooth.framework.BluetoothLeService;
import com.veldetro.drop.bluetooth.framework.BluetoothState;
import com.veldetro.drop.bluetooth.framework.command.Command;
import com.veldetro.drop.bluetooth.log.LeLogger;
import com.veldetro.drop.bluetooth.lock.state.LockState;
import com.veldetro.drop.bluetooth.lock.state.gatt.vendor.LockitronLock;
import com.veldetro.drop.bluetooth.support.BluetoothSupport;

import java.util.concurrent.ConcurrentHashMap;

public class PeripheralManager {

    /**
     * Created lazily on the first getInstance call and reused after that.
     */
    private static PeripheralManager instance;
    private final LeLogger logger = BluetoothFramework.getLogger();
    /**
     * The key is the name given to createPeripheral, and every lookup below uses that same name.
     */
    private final ConcurrentHashMap<String, Peripheral> peripherals = new ConcurrentHashMap<>();

    public static PeripheralManager getInstance() {
        if (instance == null) {
            instance = new PeripheralManager();
        }
        return instance;
    }

    /**
     * Sends a local broadcast whose action is the state's action string and whose extras carry the
     * name, the ActionType ordinal and the fail reason. Receivers must map the ordinal back
     * through ActionType.values(), so reordering that enum changes what they read. Nothing is sent
     * for an unregistered name.
     */
    private void broadcastState(final Context context, final String name, final PeripheralAction
            state, ActionType actionType, int failReason) {
        if (getPeripheral(name) != null) {
            logger.debug(this, "Broadcast state " + name + " state=" + state.toString());
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance
                    (context);

            Intent i = new Intent();
            i.setAction(state.getAction());
            i.putExtra("deviceNameKey", name);
            i.putExtra("actionTypeKey", actionType.ordinal());
            i.putExtra("failReasonKey", failReason);
            localBroadcastManager.sendBroadcast(i);
        }
    }

    private boolean setPeripheralState(final String name, final PeripheralAction state) {
        boolean success = false;
        Peripheral peripheral = getPeripheral(name);
        if (peripheral != null) {
            logger
                    .debug(this, "Set state " + name + " state=" + state.toString());
            peripheral.setState(state);
            success = true;
        } else {
            logger.debug(this, "Could not set state " + name);
        }
        return success;
    }

    /**
     * ConcurrentHashMap.get throws NullPointerException for a null key; the catch turns that into
     * null, so callers treat it like an unknown name.
     */
    private Peripheral getPeripheral(final String name) {
        try {
            return peripherals.get(name);
        } catch (Exception e) {
            logger.debug(this, "getPeripheral " + name);
        }
        return null;
    }

    private PeripheralConnection getConnection(final String name) {
        Peripheral peripheral = getPeripheral(name);
        return peripheral == null ? null : peripheral.getConnection();
    }

    /**
     * Platform checks take priority over the stored state, in this order: no LE support, then
     * Bluetooth off, then missing location permission. For example, with Bluetooth off and no
     * permission the result is BLUETOOTH_OFF. Only when all three checks pass is the peripheral's
     * own state returned, or LockState.UNKNOWN for an unknown name.
     */
    public PeripheralAction getState(final Context context, final String name) {
        if (!BluetoothSupport.isBluetoothLeSupported(context)) {
            return BluetoothState.BLUETOOTH_NOT_SUPPORTED;
        } else if (!BluetoothSupport.isBluetoothEnabled(context)) {
            return BluetoothState.BLUETOOTH_OFF;
        } else if (!BluetoothSupport.isLocationPermissionGranted(context)) {
            return BluetoothState.LOCATION_OFF;
        }

        Peripheral peripheral = getPeripheral(name);
        return peripheral == null ? LockState.UNKNOWN : peripheral.getState();
    }

    /**
     * The state is stored before the broadcast is sent, so a receiver that reads the peripheral's
     * state gets the new value; an unknown name does nothing.
     */
    public void updateState(final Context context, final String name, final PeripheralAction state,
                            ActionType actionType, int failReason) {
        final Peripheral peripheral = getPeripheral(name);
        if (peripheral != null && setPeripheralState(name, state)) {
            broadcastState(context, name, state, actionType, failReason);
        }
    }

    /**
     * Connecting takes two steps. First the peripheral's connect yields a connection for
     * deviceAddress with the callback. Then that connection is opened with the address stored on
     * the peripheral rather than with the argument, so setAddress must have set the same address.
     * Returns true only when both steps succeed.
     */
    public boolean connect(final Context context, final String name, final String deviceAddress,
                           final boolean secure,
                           final BluetoothLeService.ConnectionCallback callback) {
        logger.debug(this, "connect " + name + " deviceAddress=" + deviceAddress);
        boolean success = false;

        Peripheral peripheral = getPeripheral(name);
        if (peripheral != null) {
            PeripheralConnection connection = peripheral.connect(context, deviceAddress, callback);
            if ((connection != null) && connection.connect(secure, peripheral.getAddress())) {
                success = true;
            }
        } else {
            logger.debug(this, "Could not connect " + name);
        }
        return success;
    }

    public boolean isConnected(final String name) {
        final PeripheralConnection connection = getConnection(name);
        boolean isConnected = (connection != null && connection.isConnected());
        logger.debug(this, "isConnected " + name + ": " + isConnected);
        return isConnected;
    }

    public boolean sendCode(final String name, final int code) {
        final PeripheralConnection connection = getConnection(name);
        return (connection != null && connection.sendCode(code));
    }

    public boolean actuate(final String name, final PeripheralAction currentState) {
        final PeripheralConnection connection = getConnection(name);
        if (connection != null) {
            logger.debug(this, "actuate " + name);
            return connection.actuate(currentState);
        }
        logger.debug(this, "Could not actuate " + name);
        return false;
    }

    /**
     * The serial is used as the map key, so it must be the name the peripheral was registered
     * under.
     */
    public boolean startEncryptedPipeCommand(final String serial, final Command command) {
        logger.debug(this, "startEncryptedPipeCommand: " + serial);
        final PeripheralConnection connection = getConnection(serial);
        return (connection != null && connection.startEncryptedPipe(command));
    }

    /**
     * A duplicate name is ignored, which keeps the existing peripheral and its connection. Any
     * type other than LOCK_LOCKITRON is only logged and nothing is stored.
     */
    public void createPeripheral(final String name, final DeviceType deviceType) {
        logger.debug(this, "createPeripheral " + name);
        if (!peripherals.containsKey(name)) {
            if (deviceType == DeviceType.LOCK_LOCKITRON) {
                peripherals.put(name, new LockitronLock(name));
            } else {
                logger.debug(this, "Unknown device type:" + deviceType);
            }
        }
    }

    /**
     * Does nothing for an unregistered name; connect and authenticate later read this address.
     */
    public void setAddress(final String name, final String deviceAddress) {
        if (peripherals.containsKey(name)) {
            peripherals.get(name).setAddress(deviceAddress);
        }
    }

    /**
     * Only removes the entries; it calls neither disconnect nor close on their connections.
     */
    public void clear() {
        peripherals.clear();
    }

    public boolean isConnecting(final String name) {
        final PeripheralConnection connection = getConnection(name);
        boolean isConnecting = (connection != null && connection.isConnecting());
        logger.debug(this, "isConnecting " + name + ": " + isConnecting);

        return isConnecting;
    }

    public boolean sendEncryptedCommand(final String name, final Command command) {
        final PeripheralConnection connection = getConnection(name);
        return (connection != null && connection.sendEncryptedCommand(command));
    }

    /**
     * The disconnect results are ignored; the concurrent key set can be iterated while entries
     * change.
     */
    public void disconnectAll() {
        logger.debug(this, "disconnectAll");
        for (String name : peripherals.keySet()) {
            PeripheralConnection connection = getConnection(name);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public boolean shouldAuthenticate(final String name) {
        final PeripheralConnection connection = getConnection(name);
        boolean shouldAuthenticate = (connection != null && connection.shouldAuthenticate());
        logger.debug(this, "shouldAuthenticate " + name + ": " + shouldAuthenticate);
        return shouldAuthenticate;
    }

    /**
     * Connections are found through each peripheral's getName, so a peripheral whose name differs
     * from its map key is not closed here.
     */
    public void closeAll() {
        logger.debug(this, "closeAll");
        for (Peripheral peripheral : peripherals.values()) {
            final PeripheralConnection connection = getConnection(peripheral.getName());
            if (connection != null) {
                connection.close();
            }
        }
    }

    public boolean disconnect(final String name) {
        final PeripheralConnection connection = getConnection(name);
        if (connection != null) {
            logger.debug(this, "disconnect " + name);
            return connection.disconnect();
        }
        logger.debug(this, "Could not disconnect " + name);
        return false;
    }

    public void printPeripherals() {
        logger.debug(this, "--------Print Peripheral data: size =" + peripherals.size() + "--------");
        // String.valueOf prints "null" if an entry is removed between keySet and get.
        for (String key : peripherals.keySet()) {
            logger.debug(this, "\n" + String.valueOf(peripherals.get(key)));
        }
        logger.debug(this, "--------------------------");
    }

    /**
     * Needs both the peripheral and its connection, and authenticates against the address stored
     * by setAddress.
     */
    public boolean authenticate(final String name) {
        boolean success = false;
        Peripheral peripheral = getPeripheral(name);
        PeripheralConnection connection = getConnection(name);
        if ((connection != null) && (peripheral != null)) {
            logger.debug(this, "authenticate " + name);
            success = connection.authenticate(peripheral.getAddress());
        } else {
            logger.debug(this, "Could not authenticate " + name);
        }
        return success;
    }

    public String getDeviceData(final String name) {
        PeripheralConnection connection = getConnection(name);
        return (connection != null ? connection.getDeviceData() : "");
    }

    /**
     * Closes one device's connection but leaves the peripheral registered.
     */
    public void closePeripheral(final String name) {
        logger.debug(this, "closeAll");
        final PeripheralConnection connection = getConnection(name);
        if (connection != null) {
            connection.close();
        }
    }

}
