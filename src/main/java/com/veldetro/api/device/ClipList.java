/*
 * Gson wrapper for a page of clips: the "items" array and its "count", which stays 0 when absent.
 */
package com.veldetro.api.device;

import com.google.gson.annotations.SerializedName;

public class ClipList {

    @SerializedName("items")
    public Clip[] clips;

    @SerializedName("count")
    public int count;
}
