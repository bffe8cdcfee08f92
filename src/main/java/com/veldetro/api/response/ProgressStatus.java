/*
 * Gson model for a progress report: a numeric progress value plus status, status message and
 * paused-state texts. The strings default to empty when their keys are absent.
 */
package com.veldetro.api.response;

import com.google.gson.annotations.SerializedName;

public class ProgressStatus {
    @SerializedName("progress")
    public float progress;

    @SerializedName("status")
    public String status = "";

    @SerializedName("status_message")
    public String statusMessage = "";

    @SerializedName("paused_message")
    public String pausedMessage = "";

    @SerializedName("paused_action_text")
    public String pausedActionText = "";

}
