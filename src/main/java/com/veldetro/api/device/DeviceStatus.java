/*
 * Gson model holding the status string of a device's command execution.
 */
package com.veldetro.api.device;

import com.google.gson.annotations.SerializedName;

public class DeviceStatus {

    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }
}
