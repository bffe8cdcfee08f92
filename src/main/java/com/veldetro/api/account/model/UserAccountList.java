/*
 * Wraps a list of account details read by Gson from Count and Items; count is as sent, and items
 * is null when that key is absent.
 */
package com.veldetro.api.account.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserAccountList {

    @SerializedName("Count")
    private int count;

    @SerializedName("Items")
    private List<AccountDetails> items;

    public List<AccountDetails> getItems() {
        return items;
    }

    public int getCount() {
        return count;
    }

}
