/*
 * Read-only Gson model of a device's reported state: firmware version, lock state and locked
 * direction, button type, handedness, access key, broadcast ID, a nested command-execution status,
 * and two boolean flags.
 */
package com.veldetro.api.device;

import com.google.gson.annotations.SerializedName;

public class DeviceState {

    @SerializedName("firmware_version")
    private String firmwareVersion;

    @SerializedName("lock_state")
    private String lockState;

    @SerializedName("button_type")
    private String buttonType;

    @SerializedName("handedness")
    private String handedness;

    @SerializedName("access_key")
    private String accessKey;

    @SerializedName("locked_direction")
    private String lockedDirection;

    /**
     * Nested object that is null when the response has no command_execution, so check it before
     * reading its status.
     */
    @SerializedName("command_execution")
    private DeviceStatus commandExecution;

    /**
     * Primitive booleans, like allowBluetoothLock below, read as false when the JSON omits the key
     * or gives null, so an absent value can't be told apart from an explicit false.
     */
    @SerializedName("low_battery")
    private boolean lowBattery;

    @SerializedName("broadcast_id")
    private String broadcastId;

    @SerializedName("allow_bluetooth_lock")
    private boolean allowBluetoothLock;

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getLockState() {
        return lockState;
    }

    public String getButtonType() {
        return buttonType;
    }

    public String getHandedness() {
        return handedness;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getLockedDirection() {
        return lockedDirection;
    }

    public DeviceStatus getCommandExecution() {
        return commandExecution;
    }

    public boolean isLowBattery() {
        return lowBattery;
    }

    public String getBroadcastId() {
        return broadcastId;
    }

    public boolean isAllowBluetoothLock() {
        return allowBluetoothLock;
    }
}
