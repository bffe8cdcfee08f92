/*
 * Request body holding a single name, written by Gson under the key Name.
 */
package com.veldetro.api.account.model.request;

import com.google.gson.annotations.SerializedName;

public class NameRequest {

    @SerializedName("Name")
    private final String name;

    public NameRequest(String name) {
        this.name = name;
    }
}
