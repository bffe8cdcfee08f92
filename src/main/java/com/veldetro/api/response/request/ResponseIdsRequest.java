/*
 * Mutable request body carrying the response ids as one string under the response_ids key.
 */
package com.veldetro.api.response.request;

import com.google.gson.annotations.SerializedName;

public class ResponseIdsRequest {
    @SerializedName("response_ids")
    public String responseIds = "";

    public ResponseIdsRequest(String responseIds) {
        this.responseIds = responseIds;
    }
}
