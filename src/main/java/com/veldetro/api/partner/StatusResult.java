/*
 * Gson model of a status reply with a code and a state, both empty strings until the JSON supplies
 * them.
 */
package com.veldetro.api.partner;

import com.google.gson.annotations.SerializedName;

public class StatusResult {

    @SerializedName("code")
    private String code = "";

    @SerializedName("state")
    private String state = "";

    public String getCode() {
        return this.code;
    }

    public String getState() {
        return this.state;
    }
}
