/*
 * Describes an invitation waiting for the current user, read by Gson from snake_case JSON keys.
 * The fields contactNote and accepted carry no @SerializedName, so Gson matches them by their Java
 * field names, and both also have setters for local updates. The class is Serializable, so an
 * instance can be passed whole between components.
 */
package com.veldetro.api.account.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PendingInvitation implements Serializable {

    @SerializedName("account_name")
    private String accountName;

    @SerializedName("account_owner_contactname")
    private String accountOwnerContactName;

    @SerializedName("account_owner_email")
    private String accountOwnerEmail;

    @SerializedName("role_name")
    private String roleName;

    @SerializedName("expiration_date")
    private String expirationDate;

    private String contactNote;

    @SerializedName("invitation_id")
    private String invitationId;

    /**
     * Defaults to false; Gson reads it from a key named accepted if the JSON has one.
     */
    private boolean accepted;

    public String getInvitationId() {
        return invitationId;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountOwnerEmail(String accountOwnerEmail) {
        this.accountOwnerEmail = accountOwnerEmail;
    }

    public String getAccountOwnerEmail() {
        return accountOwnerEmail;
    }

    public void setAccountOwnerContactName(String accountOwnerContactName) {
        this.accountOwnerContactName = accountOwnerContactName;
    }

    public String getAccountOwnerContactName() {
        return accountOwnerContactName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setContactNote(String contactNote) {
        this.contactNote = contactNote;
    }

    public String getContactNote() {
        return contactNote;
    }

    public boolean isAccepted() {
        return accepted;
    }
}
