/*
 * Boxed, so a missing ready_to_learn key leaves null, distinct from false.
 */
package com.veldetro.api.response;

import com.google.gson.annotations.SerializedName;

public class LearningStatus {
    @SerializedName("ready_to_learn")
    public Boolean readyToLearn;
}
