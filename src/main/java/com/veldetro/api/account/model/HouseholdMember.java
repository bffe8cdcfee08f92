/*
 * Models one member of an account, read by Gson from JSON and Serializable so an instance can be
 * passed whole. Derived getters fold the nested invitation and role list into plain answers
 * (accepted state, expiry text, first role) and build a display name. Each falls back to false, an
 * empty string or a blank Role rather than returning null from a missing part.
 */
package com.veldetro.api.account.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HouseholdMember implements Serializable {

    @SerializedName("Email")
    private String email;

    @SerializedName("Id")
    private String id;

    @SerializedName("FirstName")
    private String firstName;

    @SerializedName("LastName")
    private String lastName;

    @SerializedName("Relationship")
    private String relationship;

    /**
     * Starts non-null, but setInvitation can store null, which isAccepted and getInvitationExpiry
     * guard against.
     */
    @SerializedName("Invitation")
    private Invitation invitation = new Invitation();

    @SerializedName("Roles")
    private RoleList roles = new RoleList();

    /**
     * A null argument becomes an empty RoleList, so roles stays non-null after any setter call.
     */
    public void setRoles(RoleList roles) {
        this.roles = roles == null ? new RoleList() : roles;
    }

    public void setInvitation(Invitation invitation) {
        this.invitation = invitation;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getEmail() {
        return email;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getId() {
        return id;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public boolean isAccepted() {
        return invitation != null && invitation.isAccepted();
    }

    public String getRelationship() {
        return relationship;
    }

    public String getInvitationExpiry() {
        if (invitation != null && invitation.getExpiry() != null) {
            return invitation.getExpiry();
        }
        return "";
    }

    public RoleList getRoles() {
        return roles;
    }

    /**
     * The first item counts as primary; running RoleList.sortRoles on the items beforehand puts an
     * Admin, then a Family role at index 0. Both the item list and the JSON Count are checked.
     * With no roles it returns a fresh Role whose getName is "", so isAdmin, isFamily and isGuest
     * are all false.
     */
    public RoleList.Role getPrimaryRole() {
        if (roles != null && roles.getItems() != null && roles.getCount() > 0) {
            return roles.getItems().get(0);
        } else {
            return new RoleList.Role();
        }
    }

    public Invitation getInvitation() {
        return invitation;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. Example: first "Ana" and last null gives "Ana";
     * first "Ana" and last "Lee" gives "Ana Lee" with one space.
     */
    public String getFullName() {
        if (TextUtils.isEmpty(getFirstName()) && TextUtils.isEmpty(getLastName())) {
            return "";
        } else if (TextUtils.isEmpty(getLastName())) {
            return getFirstName();
        } else if (TextUtils.isEmpty(getFirstName())) {
            return getLastName();
        } else {
            return getFirstName() + " " + getLastName();
        }
    }
}
