/*
 * Request body for sharing account access: an email, the role names to grant (sent as a JSON array
 * under AccountRoles) and a relationship.
 */
package com.veldetro.api.account.model.request;

import com.google.gson.annotations.SerializedName;

public class ShareAccessRequest {

    @SerializedName("Email")
    private final String email;

    @SerializedName("AccountRoles")
    private final String[] accountRoles;

    @SerializedName("Relationship")
    private final String relationship;

    public ShareAccessRequest(String email, String[] accountRoles, String relationship) {
        this.email = email;
        // The array reference is stored, not copied, so later changes made by the caller to it
        // appear in the serialized body.
        this.accountRoles = accountRoles;
        this.relationship = relationship;
    }
}
