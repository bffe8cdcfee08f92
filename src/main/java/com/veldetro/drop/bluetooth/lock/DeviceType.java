/*
 * Device kinds for createPeripheral; only LOCK_LOCKITRON creates a peripheral.
 */
package com.veldetro.drop.bluetooth.lock;

public enum DeviceType {

    UNKNOWN,
    LOCK_LOCKITRON

}
