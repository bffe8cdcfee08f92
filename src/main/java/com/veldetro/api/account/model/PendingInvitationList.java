/*
 * Wraps a lowercase items array of pending invitations; getItems returns null when the key is
 * missing.
 */
package com.veldetro.api.account.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PendingInvitationList {

    @SerializedName("items")
    private List<PendingInvitation> items;

    public List<PendingInvitation> getItems() {
        return items;
    }

}
