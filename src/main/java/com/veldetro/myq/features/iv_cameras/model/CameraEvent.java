package com.veldetro.myq.features.iv_cameras.model;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.veldetro.api.device.Clip;
import com.veldetro.myq.features.iv_cameras.thumbnail.ThumbnailRequest;

import java.util.Calendar;

/**
 * One recorded clip of a camera as the event list shows it. Built from a Clip of the device's
 * clip list; the serial number is the device the clips were fetched for.
 */
public class CameraEvent {

    private String eventId = "";
    private String serialNumber = "";
    private String type = "";
    private Calendar eventTime;
    private String videoSource = "";
    private boolean finalized;

    public static CameraEvent fromClip(Clip clip, String serialNumber) {
        CameraEvent event = new CameraEvent();
        event.eventId = clip.getId() == null ? "" : clip.getId();
        event.serialNumber = serialNumber == null ? "" : serialNumber;
        event.type = clip.getEventType() == null ? "" : clip.getEventType();
        event.eventTime = clip.getDate();
        event.videoSource = clip.getVideoUrl() == null ? "" : clip.getVideoUrl();
        event.finalized = clip.isFinalized();
        ThumbnailRequest.register(event.eventId, clip.getThumbUrl());
        return event;
    }

    public String getEventId() {
        return eventId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getType() {
        return type;
    }

    public Calendar getEventTime() {
        return eventTime;
    }

    public String getVideoSource() {
        return videoSource;
    }

    public boolean isFinalized() {
        return finalized;
    }

    /** A video can be fetched once the clip carries its URL. */
    public boolean isVideoReady() {
        return !TextUtils.isEmpty(videoSource);
    }

    /** "Today", "Yesterday" or how many days ago the event happened; null without a time. */
    public CharSequence getDayLabel() {
        if (eventTime == null) return null;
        return DateUtils.getRelativeTimeSpanString(eventTime.getTimeInMillis(), System.currentTimeMillis(),
                DateUtils.DAY_IN_MILLIS);
    }
}
