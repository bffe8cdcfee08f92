/*
 * Wraps the member part of account JSON: a Count number and an Items list of members, both set
 * only by Gson.
 */
package com.veldetro.api.account.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MemberList {

    /**
     * Taken from the JSON as sent, not computed from the size of items.
     */
    @SerializedName("Count")
    private int count;

    @SerializedName("Items")
    private List<HouseholdMember> items;

    public List<HouseholdMember> getItems() {
        return items;
    }

    public int getCount() {
        return count;
    }
}
