/*
 * Gson model of the camera_state object inside an event. It gives the app URL, animated image URL
 * and activity zone IDs that CameraEvent reads when this object is present.
 */
package com.veldetro.api.event;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EventMedia {
    @SerializedName("activity_zone_ids")
    private List<String> activityZoneIds;

    @SerializedName("animated_image_url")
    private String animatedImageUrl;

    @SerializedName("app_url")
    private String appUrl;

    public String getAppUrl() {
        return this.appUrl;
    }

    public String getAnimatedImageUrl() {
        return this.animatedImageUrl;
    }

    public List<String> getActivityZoneIds() {
        return this.activityZoneIds;
    }
}
