/*
 * Scanned Wi-Fi network extending NetworkBase with a security code, strength and rssi read from
 * JSON, plus local password, hidden and enabled state. Identity rests on ssid alone, so two
 * entries with the same name but different signal or security are equal and collapse into one in
 * hash sets.
 */
package com.veldetro.wifi.model;

import com.google.gson.annotations.SerializedName;

public class WifiNetwork extends NetworkBase {

    @SerializedName("security_val")
    private int securityVal;

    @SerializedName("strength")
    private String strength = "";

    @SerializedName("rssi")
    private int rssi;

    /**
     * These fields carry no SerializedName, so Gson uses the field names password, hidden and
     * enabled.
     */
    private String password = "";
    private boolean hidden = false;
    private boolean enabled = true;

    public String getStrength() {
        return strength;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setStrength(String strength) {
        this.strength = strength;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSecurityVal(int security_val) {
        this.securityVal = security_val;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isSecured() {
        // Any value other than "open", in any letter case, counts as secured, including the empty
        // default security.
        return !security.equalsIgnoreCase("open");
    }

    public int getSecurityVal() {
        return securityVal;
    }

    public String getPassword() {
        return password;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public boolean equals(Object obj) {
        return ssid.equals(((WifiNetwork)obj).ssid);
    }

    @Override
    public int hashCode() {
        return ssid.hashCode();
    }
}
