/*
 * Gson model listing programmable device names.
 */
package com.veldetro.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProgrammableDevices {
    @SerializedName("programmable_devices")
    public List<String> programmableDevices;

    /**
     * Treats a missing or null list as zero devices instead of throwing.
     */
    public int getProgrammableDeviceCount(){
        return programmableDevices != null ? programmableDevices.size() : 0;
    }
}
