/*
 * Gson model for the is_connected flag; it is false when the key is missing.
 */
package com.veldetro.api.response;

import com.google.gson.annotations.SerializedName;

public class ConnectionStatus {
    @SerializedName("is_connected")
    public boolean connected;
}
