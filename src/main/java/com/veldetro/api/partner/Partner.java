/*
 * Partner integration record that can be built two ways: by Gson through the capitalized keys, or
 * by fromJson from an org.json object. String fields start empty and booleans false. The
 * predicates at the end classify the partner by type, name and launch links.
 */
package com.veldetro.api.partner;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class Partner {

    @SerializedName("AndroidAppUri")
    private String androidAppUri = "";

    @SerializedName("EditURL")
    private String editUrl = "";

    @SerializedName("FullImagePath")
    private String fullImagePath = "";

    @SerializedName("GooglePlayAppUri")
    private String googlePlayAppUri = "";

    @SerializedName("IsConnectProvider")
    private boolean connectProvider;

    @SerializedName("IsPairedWithCurrentUser")
    private boolean pairedWithCurrentUser;

    @SerializedName("IsSubscribed")
    private boolean subscribed;

    @SerializedName("LongDescription")
    private String longDescription = "";

    @SerializedName("MedImagePath")
    private String medImagePath = "";

    @SerializedName("PartnerDescription")
    private String partnerDescription = "";

    @SerializedName("PartnerId")
    private int partnerId;

    @SerializedName("PartnerName")
    private String partnerName = "";

    @SerializedName("PartnerType")
    private String partnerType = "";

    @SerializedName("WebUri")
    private String webUri = "";

    /**
     * Reads every mapped key with a default, so a missing key never throws. Strings fall back to
     * "", booleans to false, and the partner ID to -1, which differs from the 0 a Gson-built
     * instance keeps when PartnerId is absent.
     */
    public static Partner fromJson(JSONObject jSONObject) {
        Partner partner = new Partner();
        partner.partnerId = jSONObject.optInt("PartnerId", -1);
        partner.partnerName = jSONObject.optString("PartnerName", "");
        partner.connectProvider = jSONObject.optBoolean("IsConnectProvider", false);
        partner.partnerDescription = jSONObject.optString("PartnerDescription", "");
        partner.longDescription = jSONObject.optString("LongDescription", "");
        partner.medImagePath = jSONObject.optString("MedImagePath", "");
        partner.fullImagePath = jSONObject.optString("FullImagePath", "");
        partner.androidAppUri = jSONObject.optString("AndroidAppUri", "");
        partner.googlePlayAppUri = jSONObject.optString("GooglePlayAppUri", "");
        partner.pairedWithCurrentUser = jSONObject.optBoolean("IsPairedWithCurrentUser", false);
        partner.subscribed = jSONObject.optBoolean("IsSubscribed", false);
        partner.editUrl = jSONObject.optString("EditURL", "");
        partner.partnerType = jSONObject.optString("PartnerType", "");
        partner.webUri = jSONObject.optString("WebUri", "");
        return partner;
    }

    public int getPartnerId() {
        return this.partnerId;
    }

    public String getPartnerName() {
        return this.partnerName;
    }

    public String getPartnerDescription() {
        return this.partnerDescription;
    }

    public String getMedImagePath() {
        return this.medImagePath;
    }

    public String getAndroidAppUri() {
        return this.androidAppUri;
    }

    public String getGooglePlayAppUri() {
        return this.googlePlayAppUri;
    }

    public boolean isPairedWithCurrentUser() {
        return this.pairedWithCurrentUser;
    }

    public boolean isSubscribed() {
        return this.subscribed;
    }

    public String getEditUrl() {
        return this.editUrl;
    }

    public boolean isConnectProvider() {
        return this.connectProvider;
    }

    /**
     * Exact, case-sensitive match against "automotive".
     */
    public boolean isAutomotive() {
        return this.partnerType.equals("automotive");
    }

    public String getWebUri() {
        return this.webUri;
    }

    public boolean hasLaunchUri() {
        return this.androidAppUri.contains("http://") || (this.androidAppUri.contains("https://") && this.androidAppUri.equals(this.googlePlayAppUri)) || !this.webUri.isEmpty();
    }

    /**
     * Identifies the partner by an exact, case-sensitive match on its name.
     */
    public boolean isNest() {
        return this.partnerName.equals("Nest");
    }
}
