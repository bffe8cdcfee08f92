/*
 * Request body for inviting a member: email, first name, last name and relationship, set once in
 * the constructor and written by Gson under capitalised keys.
 */
package com.veldetro.api.account.model.request;

import com.google.gson.annotations.SerializedName;

public class MemberInviteRequest {

    @SerializedName("Email")
    private String email;

    @SerializedName("FirstName")
    private String firstName;

    @SerializedName("LastName")
    private String lastName;

    @SerializedName("Relationship")
    private String relationship;

    /**
     * Arguments are stored as given; Gson by default leaves null fields out of the JSON it writes.
     */
    public MemberInviteRequest(String email, String firstName, String lastName, String relationship) {
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.relationship = relationship;
    }
}
