/*
 * Gson model that reads a single authentication URL from the "AuthenticationUrl" key.
 */
package com.veldetro.api.partner;

import com.google.gson.annotations.SerializedName;

public class AuthInfo {

    @SerializedName("AuthenticationUrl")
    private String authenticationUrl;

    public String getAuthenticationUrl() {
        return authenticationUrl;
    }
}
