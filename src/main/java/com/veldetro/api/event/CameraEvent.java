/*
 * Gson model of one activity-feed event from a device or camera, with string fields defaulting to
 * empty. Media links come from the nested camera_state object when it is present: getAppUrl and
 * getAnimatedImageUrl copy its values into local fields, which otherwise keep their defaults.
 * Several predicates classify the event by its type, and two of them also by a source set through
 * setSource.
 */
package com.veldetro.api.event;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CameraEvent {

    protected String animatedImageUrl = "";

    protected String appUrl = "";

    @SerializedName("camera_state")
    protected EventMedia cameraState = null;

    @SerializedName("device_id")
    protected String deviceId = "";

    @SerializedName("device_name")
    protected String deviceName = "";

    @SerializedName("device_state")
    protected String deviceState = "";

    /**
     * Defaults to the current time at construction, so an event without event_at reports the
     * moment it was built.
     */
    @SerializedName("event_at")
    protected Calendar eventAt = Calendar.getInstance();

    @SerializedName("event_by")
    protected String eventBy = "";

    @SerializedName("event_type")
    protected String eventType = "";

    @SerializedName("id")
    protected String id = "";

    @SerializedName("is_video_url_expired")
    protected boolean videoUrlExpired = false;

    @SerializedName("place")
    protected String place = "";

    @SerializedName("scene_name")
    protected String sceneName = "";
    protected String source = "";

    protected String videoUrl = "";
    /**
     * Lower-case types accepted by isSceneType; eventType is lower-cased with Locale.US before the
     * lookup, so "Scene" and "RULE" both match.
     */
    private final Set<String> sceneTypes = new HashSet(Arrays.asList(new String[]{"rule", "nestcamera", "scene"}));

    public void setSource(String str) {
        this.source = str;
    }

    public boolean isScene() {
        // Matches only "scene" and "scene_triggered", ignoring case; unlike isSceneType it rejects
        // "rule" and "nestcamera" but accepts "scene_triggered".
        return this.eventType.equalsIgnoreCase("scene") || this.eventType.equalsIgnoreCase("scene_triggered");
    }

    public Calendar getEventAt() {
        return this.eventAt;
    }

    public String getVideoUrl() {
        return this.videoUrl;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getEventType() {
        return this.eventType;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public String getAppUrl() {
        // When camera_state is present, its value overwrites the cached field on every call, even
        // with null. Without camera_state, the last cached value, or "", is returned.
        if (this.cameraState != null) {
            this.appUrl = this.cameraState.getAppUrl();
        }
        return this.appUrl;
    }

    public String getAnimatedImageUrl() {
        if (this.cameraState != null) {
            this.animatedImageUrl = this.cameraState.getAnimatedImageUrl();
        }
        return this.animatedImageUrl;
    }

    public List<String> getActivityZoneIds() {
        if (this.cameraState != null) {
            return this.cameraState.getActivityZoneIds();
        }
        // Returns null, not an empty list, when there is no camera_state.
        return null;
    }

    public String getDeviceState() {
        return this.deviceState;
    }

    public boolean isSceneType() {
        return this.sceneTypes.contains(this.eventType.toLowerCase(Locale.US));
    }

    public boolean isNestCamera() {
        // True if either the event type or the source equals "nestcamera", ignoring case; source
        // is null-checked because setSource may store null.
        return this.eventType.equalsIgnoreCase("nestcamera") || (this.source != null && this.source.equalsIgnoreCase("nestcamera"));
    }

    public boolean isMyqCameraStateChange() {
        return this.eventType.equalsIgnoreCase("myq_camera_statechange") || (this.source != null && this.source.equalsIgnoreCase("myq_camera_statechange"));
    }

    public boolean isVideoUrlExpired() {
        return this.videoUrlExpired;
    }

    public String getId() {
        return this.id;
    }

    public String getSceneName() {
        return this.sceneName;
    }

    public String getSource() {
        return this.source;
    }

    public String getPlace() {
        return this.place;
    }

    public String getEventBy() {
        return this.eventBy;
    }

    public EventMedia getCameraState() {
        return this.cameraState;
    }
}
