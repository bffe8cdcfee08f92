/*
 * Gson wrapper that maps the JSON "items" array onto Device objects.
 */
package com.veldetro.api.device;

import com.google.gson.annotations.SerializedName;

public class DeviceList {

    @SerializedName("items")
    public Device[] devices;
}
