package com.veldetro.myq.device;

import java.util.Objects;

/**
 * A smart lock found while setting one up: the cloud's device id, the lock's serial (its
 * Bluetooth name), its Bluetooth address and the serial printed on the lock.
 */
public final class LockInfo {
    private final String deviceId;
    private final String deviceName;
    private final String deviceAddress;
    private final String printedSerialNumber;

    public LockInfo(String deviceId, String deviceName, String deviceAddress, String printedSerialNumber) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
        this.printedSerialNumber = printedSerialNumber;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getPrintedSerialNumber() {
        return printedSerialNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LockInfo)) {
            return false;
        }
        LockInfo other = (LockInfo) o;
        return Objects.equals(deviceId, other.deviceId) && Objects.equals(deviceAddress, other.deviceAddress);
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceId, deviceAddress);
    }

    /** The row text of the discovered-locks list. */
    @Override
    public String toString() {
        return printedSerialNumber != null ? printedSerialNumber : deviceName;
    }
}
