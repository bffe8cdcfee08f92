package com.veldetro.drop.bluetooth.framework;

import com.veldetro.drop.bluetooth.lock.PeripheralAction;

/**
 * Bluetooth states, broadcast to the client as intent actions.
 */
public enum BluetoothState implements PeripheralAction {
    BLUETOOTH_STATE_UNKNOWN("BLUETOOTH_STATE_UNKNOWN"),
    BLUETOOTH_NOT_SUPPORTED("BLUETOOTH_NOT_SUPPORTED"),
    BLUETOOTH_OFF("BLUETOOTH_OFF"),
    LOCATION_OFF("LOCATION_OFF"),
    BLUETOOTH_SCANNING("BLUETOOTH_SCANNING"),
    BLUETOOTH_SCAN_TIMEOUT("BLUETOOTH_SCAN_TIMEOUT"),
    BLUETOOTH_DEVICE_DISCOVERED("BLUETOOTH_DEVICE_DISCOVERED"),
    BLUETOOTH_CONNECTING("BLUETOOTH_CONNECTING"),
    BLUETOOTH_CONNECT_FAILURE("BLUETOOTH_CONNECT_FAILURE"),
    BLUETOOTH_CONNECTED("BLUETOOTH_CONNECTED"),
    BLUETOOTH_DISCONNECTED("BLUETOOTH_DISCONNECTED");

    private final String action;

    private static final BluetoothState[] ALL = values();

    private BluetoothState(final String action) {
        // Every action carries the package prefix. The string given must equal the constant name
        // for fromAction to find it.
        this.action = "com.veldetro.drop.bluetooth." + action;
    }

    @Override
    public String getAction() {
        return this.action;
    }

    /**
     * Strips the first prefix match and compares the rest with constant names. For example,
     * "com.veldetro.drop.bluetooth.BLUETOOTH_OFF" gives BLUETOOTH_OFF. Unmatched input gives
     * BLUETOOTH_STATE_UNKNOWN, and a null action throws.
     */
    public static BluetoothState fromAction(String action) {
        final String state = action.replaceFirst("com.veldetro.drop.bluetooth.", "");

        for (BluetoothState value : ALL) {
            if (value.toString().equals(state)) {
                return value;
            }
        }

        return BLUETOOTH_STATE_UNKNOWN;
    }
}
