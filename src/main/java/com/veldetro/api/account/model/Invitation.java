/*
 * Holds a member's invitation state: the accepted flag and expiry string as Gson reads them,
 * defaulting to false and empty strings when keys are missing.
 */
package com.veldetro.api.account.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class Invitation implements Serializable {

    @SerializedName("Accepted")
    private boolean accepted = false;

    @SerializedName("AcceptedDateTime")
    @SuppressWarnings("unused")
    private String acceptedDateTime = "";

    /**
     * Kept as the raw JSON string and never parsed here.
     */
    @SerializedName("Expiry")
    private String expiry = "";

    public boolean isAccepted() {
        return accepted;
    }

    public String getExpiry() {
        return expiry;
    }
}
