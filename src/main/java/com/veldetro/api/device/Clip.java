/*
 * Gson model of one recorded clip: its date, event type, ID, thumbnail and video URLs, and a
 * finalized flag that is kept as a string.
 */
package com.veldetro.api.device;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

public class Clip {

    @SerializedName("date")
    protected Calendar date;

    @SerializedName("event_type")
    protected String eventType;

    @SerializedName("id")
    protected String id;

    @SerializedName("is_finalized")
    protected String finalized;

    @SerializedName("thumb_url")
    protected String thumbUrl;

    @SerializedName("video_url")
    protected String videoUrl;

    public String getVideoUrl() {
        return this.videoUrl;
    }

    public String getThumbUrl() {
        return this.thumbUrl;
    }

    public String getId() {
        return this.id;
    }

    public String getEventType() {
        return this.eventType;
    }

    public Calendar getDate() {
        return this.date;
    }

    /**
     * Boolean.valueOf gives true only for a case-insensitive "true", so null or any other text
     * gives false, while getFinalized returns the raw string.
     */
    public boolean isFinalized() {
        return Boolean.valueOf(this.finalized).booleanValue();
    }

    public String getFinalized() {
        return this.finalized;
    }
}
