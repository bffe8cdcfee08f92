/*
 * Gson wrapper for a page of camera events; events is null and count is 0 when the JSON omits
 * "items" or "count".
 */
package com.veldetro.api.event;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CameraEventList {

    @SerializedName("items")
    private List<CameraEvent> events;

    @SerializedName("count")
    private int count;

    public List<CameraEvent> getEvents() {
        return this.events;
    }

    public int getCount() {
        return this.count;
    }
}
