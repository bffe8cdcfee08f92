/*
 * Gson-mapped reply to a lock command, holding the command code, payload, pending count, read
 * nonce and request ID as strings exactly as the JSON carries them. It has getters only, so its
 * values come solely from deserialization.
 */
package com.veldetro.api.command;

import com.google.gson.annotations.SerializedName;

public class CommandResponse {

    @SerializedName("commandCode")
    private String commandCode;

    @SerializedName("payload")
    private String payload;

    @SerializedName("pendingCount")
    private String pendingCount;

    @SerializedName("readNonce")
    private String readNonce;

    @SerializedName("requestId")
    private String requestId;

    public String getPayload() {
        return this.payload;
    }

    public String getReadNonce() {
        return this.readNonce;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public String getCommandCode() {
        return this.commandCode;
    }

    public String getPendingCount() {
        return this.pendingCount;
    }
}
