/*
 * Gson wrapper for the "Partners" array; the list starts empty, so it stays non-null when the key
 * is absent.
 */
package com.veldetro.api.partner;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PartnerList {

    @SerializedName("Partners")
    private ArrayList<Partner> partners = new ArrayList();

    public ArrayList<Partner> getPartners() {
        return this.partners;
    }
}
