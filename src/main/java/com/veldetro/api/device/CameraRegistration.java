package com.veldetro.api.device;

import com.google.gson.annotations.SerializedName;

/**
 * Keys the cloud holds for a camera ({"ci", "lo", "ct"}). Camera setup hands them to the camera in
 * the Wi-Fi QR code as CI, LO and CT, so the camera can register itself.
 */
public class CameraRegistration {

    @SerializedName("ci")
    private String ci;

    @SerializedName("lo")
    private String lo;

    @SerializedName("ct")
    private String ct;

    public String getCi() {
        return ci;
    }

    public String getLo() {
        return lo;
    }

    public String getCt() {
        return ct;
    }
}
