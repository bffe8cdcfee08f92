/*
 * Base network record with ssid and security, mapped by Gson to the same JSON keys and defaulting
 * to empty strings; WifiNetwork extends it with scan details.
 */
package com.veldetro.wifi.model;

import com.google.gson.annotations.SerializedName;

public class NetworkBase {
    @SerializedName("ssid")
    protected String ssid = "";

    @SerializedName("security")
    protected String security = "";

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public String getSsid() {
        return ssid;
    }

    public String getSecurity() {
        return security;
    }

}
