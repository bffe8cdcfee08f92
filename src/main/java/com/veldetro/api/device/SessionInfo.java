/*
 * Gson model carrying a single session key string, read through its getter.
 */
package com.veldetro.api.device;

import com.google.gson.annotations.SerializedName;

public class SessionInfo {

    @SerializedName("sessionKey")
    private String sessionKey;

    public String getSessionKey() {
        return sessionKey;
    }
}
