/*
 * Gson target mapping the JSON items array onto a Schedule array.
 */
package com.veldetro.schedule.model;

import com.google.gson.annotations.SerializedName;

public class ScheduleList {
    @SerializedName("items")
    public Schedule[] schedules;
}
