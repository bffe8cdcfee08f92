/*
 * Gson target pairing the JSON count with the items array of ScheduleRule objects.
 */
package com.veldetro.schedule.model;

import com.google.gson.annotations.SerializedName;

public class ScheduleRuleList {
    @SerializedName("count")
    public int count;

    @SerializedName("items")
    public ScheduleRule[] items;
}
