package com.veldetro.android.liftmaster.myq;

/**
 * label and value stay null until set, but reset makes them empty strings and count 0. Callers may
 * therefore see either null or "".
 */
public class SettingEntry {

    private String label;
    private String value;
    private int count;

    public SettingEntry() {

    }

    /**
     * @return The label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @param count The count
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * @param label The label
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * @return The value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value The value
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return The count
     */
    public int getCount() {
        return count;
    }


    public void reset() {

        label = "";
        value = "";
        count = 0;
    }

    /*
     * The selection the screens work on: the gateway (hub) and the device picked last, with the
     * device's serial number, type, version and rank, and the device view to restore. Callers name
     * the same value in several ways, so each value has its alias accessors.
     */
    private String gatewayId;
    private String deviceId;
    private String serialNumber;
    private int deviceTypeId;
    private int versionId;
    private int rank;
    private String deviceViewText;
    private int deviceViewPosition;

    public String getGatewayId() { return gatewayId; }
    public String getGatewaySerial() { return gatewayId; }
    public String getSelectedGatewayId() { return gatewayId; }
    // Selecting a gateway also makes it the selected serial until a device's serial is set: the
    // sensor paths read the hub under that name (its door openers, sensor learning, radio learn mode).
    public void setGatewayId(String gatewayId) { this.gatewayId = gatewayId; this.serialNumber = gatewayId; }
    public void setSelectedGatewayId(String gatewayId) { this.gatewayId = gatewayId; this.serialNumber = gatewayId; }

    public String getDeviceId() { return deviceId; }
    public String getSelectedDeviceId() { return deviceId; }
    public String getCredentials() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public void setSelectedDeviceId(String deviceId) { this.deviceId = deviceId; }
    public void setCurrentDeviceId(String deviceId) { this.deviceId = deviceId; }

    public String getSerialNumber() { return serialNumber; }
    public String getDeviceSerial() { return serialNumber; }
    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
    public void setDeviceSerial(String serialNumber) { this.serialNumber = serialNumber; }
    public void setSelectedDeviceSerial(String serialNumber) { this.serialNumber = serialNumber; }

    public int getDeviceTypeId() { return deviceTypeId; }
    public void setDeviceTypeId(int deviceTypeId) { this.deviceTypeId = deviceTypeId; }
    public void setDeviceType(int deviceTypeId) { this.deviceTypeId = deviceTypeId; }
    public void setSelectedDeviceType(int deviceTypeId) { this.deviceTypeId = deviceTypeId; }

    public int getVersionId() { return versionId; }
    public void setVersionId(int versionId) { this.versionId = versionId; }

    public int getSelectedRank() { return rank; }
    public int getSelectedDeviceRank() { return rank; }
    public int getDeviceAttribute() { return rank; }
    public void setSelectedRank(int rank) { this.rank = rank; }
    public void setSelectedDeviceRank(int rank) { this.rank = rank; }
    public void setDeviceRank(int rank) { this.rank = rank; }
    public void setCurrentRank(int rank) { this.rank = rank; }
    public void setGatewayRank(int rank) { this.rank = rank; }

    public String getDeviceViewText() { return deviceViewText; }
    public void setDeviceViewText(String text) { deviceViewText = text; }
    public int getDeviceViewPosition() { return deviceViewPosition; }
    public void setDeviceViewPosition(int position) { deviceViewPosition = position; }

    /** Forgets the selected gateway and device. */
    public void clear() {
        gatewayId = null;
        deviceId = null;
        serialNumber = null;
        deviceTypeId = 0;
        versionId = 0;
        rank = 0;
    }

    public void clearSelection() { clear(); }
}
