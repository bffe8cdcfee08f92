package com.veldetro.myq.features.alerts;

import java.io.Serializable;

/**
 * The device whose alerts a rules list shows, passed between screens as the "devicetoshow" extra.
 */
public class AlertDevice implements Serializable {

    public final String description;
    public final String serialNumber;
    public final String deviceId;
    public final String gatewayId;
    public final int typeId;

    public AlertDevice(String description, String serialNumber, String deviceId, String gatewayId, int typeId) {
        this.description = description;
        this.serialNumber = serialNumber;
        this.deviceId = deviceId;
        this.gatewayId = gatewayId;
        this.typeId = typeId;
    }
}
