/*
 * Carries one account's data as Gson reads it from JSON, each field matched to its capitalised key
 * through @SerializedName, with setters and getters for the app to read or rewrite the values.
 */
package com.veldetro.api.account.model;

import com.google.gson.annotations.SerializedName;

public class AccountDetails {

    /**
     * Email, Id and Name start as empty strings, so their getters return "" rather than null when
     * the key is absent and no setter ran; roles and users stay null in that case.
     */
    @SerializedName("Email")
    private String email = "";

    @SerializedName("Roles")
    private RoleList roles;

    @SerializedName("Id")
    private String id = "";

    @SerializedName("Name")
    private String name = "";

    @SerializedName("UserAllowance")
    private int userAllowance;

    /**
     * Only Gson fills this list, since there is no setter for it.
     */
    @SerializedName("Users")
    private MemberList users;

    public void setUserAllowance(int userAllowance) {
        this.userAllowance = userAllowance;
    }

    public void setRoles(RoleList roles) {
        this.roles = roles;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public RoleList getRoles() {
        return roles;
    }

    public int getUserAllowance() {
        return userAllowance;
    }

    /**
     * Returns null when the JSON had no Users key.
     */
    public MemberList getUsers() {
        return users;
    }

}
