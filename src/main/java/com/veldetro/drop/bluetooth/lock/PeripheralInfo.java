package com.veldetro.drop.bluetooth.lock;

/**
 * A peripheral the client asks BluetoothLeService to scan for and connect to. Scan results are
 * matched by device name; the device id is stored as the peripheral's address when it connects.
 */
public class PeripheralInfo {

    private final String deviceName;
    private final String deviceId;
    private final DeviceType deviceType;

    public PeripheralInfo(String deviceName, String deviceId, DeviceType deviceType) {
        this.deviceName = deviceName;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }
}
