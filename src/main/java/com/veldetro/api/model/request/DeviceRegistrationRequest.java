/*
 * Immutable request body describing a device for registration, sent with snake_case JSON keys.
 */
package com.veldetro.api.model.request;

import com.google.gson.annotations.SerializedName;

public class DeviceRegistrationRequest {
    @SerializedName("model")
    private final String model;
    @SerializedName("os_version")
    private final String osVersion;
    @SerializedName("platform")
    private final String platform;
    @SerializedName("hub")
    private final String hub;
    @SerializedName("device_token")
    private final String deviceToken;
    @SerializedName("app_version")
    private final String appVersion;


    /**
     * All six arguments are strings taken by position, so swapping two, such as hub and
     * deviceToken, compiles but sends each value under the other's key.
     */
    public DeviceRegistrationRequest(String model, String osVersion, String platform, String hub, String deviceToken,
                                     String appVersion) {
        this.model = model;
        this.osVersion = osVersion;
        this.platform = platform;
        this.hub = hub;
        this.deviceToken = deviceToken;
        this.appVersion = appVersion;
    }
}
