/*
 * Gson target for the version string, which defaults to "0" when the key is absent.
 */
package com.veldetro.wifi.model;

import com.google.gson.annotations.SerializedName;

public class VersionInfo {
    @SerializedName("version")
    private String version = "0";

    public String getVersion() {
        return version;
    }
}
