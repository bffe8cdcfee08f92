/*
 * Immutable request body naming an action type, which Gson writes under "action_type"; it has no
 * getter.
 */
package com.veldetro.api.device.action;

import com.google.gson.annotations.SerializedName;

public class Action {

    @SerializedName("action_type")
    private final String actionType;

    public Action(String actionType) {
        this.actionType = actionType;
    }
}
