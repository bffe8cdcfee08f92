/*
 * Device record filled partly by Gson (name, serial, type, family, platform, state) and partly
 * through setters, with two JSON bags for extra data. getAttribute reads a named value from extras
 * when that is set, and otherwise from attributes. getGatewayId falls back to that lookup when no
 * gateway ID was assigned.
 */
package com.veldetro.api.device;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

public class Device implements Serializable {
    /**
     * Maps attribute names to JSON objects that carry their value under "Value"; getAttribute
     * reads it only when extras is null.
     */
    protected org.json.JSONObject attributes;
    protected String deviceId;
    /**
     * Flat key-to-value map; when non-null it takes full precedence over attributes in
     * getAttribute, even for keys it lacks.
     */
    protected org.json.JSONObject extras;
    protected String gatewayId;
    protected String model;
    protected boolean online;
    protected int rank;
    protected int version;
    @SerializedName("device_family")
    protected String family;
    @SerializedName("device_platform")
    protected String platform = "";
    @SerializedName("device_type")
    protected String deviceType;
    @SerializedName("name")
    protected String name;
    @SerializedName("serial_number")
    protected String serialNumber;
    protected String subtype = "";
    @SerializedName("state")
    protected DeviceState state;

    public void setState(DeviceState deviceState) {
        this.state = deviceState;
    }

    public void setExtras(JSONObject jSONObject) {
        this.extras = jSONObject;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public int getRank() {
        return this.rank;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public int getVersion() {
        return this.version;
    }

    public String getModel() {
        return this.model;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public String getPlatform() {
        return this.platform;
    }

    public String getSubtype() {
        return this.subtype;
    }

    public String getName() {
        return this.name;
    }

    public JSONObject getExtras() {
        return this.extras;
    }

    public boolean isOnline() {
        return this.online;
    }

    public DeviceState getState() {
        return this.state;
    }

    /**
     * Looks up key str with default str2. If extras exists, its top-level value for str is
     * returned, or str2 when absent. Otherwise attributes[str].Value is returned, falling back to
     * str2 when attributes, the entry or its Value is missing. For example, attributes
     * {"gatewayID":{"Value":"g1"}} with extras null gives "g1".
     */
    public String getAttribute(String str, String str2) {
        if (this.extras != null) {
            return this.extras.optString(str, str2);
        }
        if (this.attributes == null) {
            return str2;
        }
        JSONObject optJSONObject = this.attributes.optJSONObject(str);
        return optJSONObject == null ? str2 : optJSONObject.optString("Value", str2);
    }

    public void setOnline(boolean z) {
        this.online = z;
    }

    public void setRank(int i) {
        this.rank = i;
    }

    public void setDeviceId(String str) {
        this.deviceId = str;
    }

    public String getGatewayId() {
        // A null or empty stored gateway ID falls back to the "gatewayID" attribute, so the result
        // is null when neither source has one.
        if (TextUtils.isEmpty(this.gatewayId)) {
            return getAttribute("gatewayID", null);
        }
        return this.gatewayId;
    }

    public void setVersion(int i) {
        this.version = i;
    }

    public void setSerialNumber(String str) {
        this.serialNumber = str;
    }

    public void setModel(String str) {
        this.model = str;
    }

    public void setDeviceType(String str) {
        this.deviceType = str;
    }

    public void setPlatform(String str) {
        this.platform = str;
    }

    public void setSubtype(String str) {
        this.subtype = str;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setGatewayId(String str) {
        this.gatewayId = str;
    }
}
