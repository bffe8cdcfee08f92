/*
 * Request body holding one email address, written by Gson under the key Email.
 */
package com.veldetro.api.account.model.request;

import com.google.gson.annotations.SerializedName;

public class EmailRequest {

    @SerializedName("Email")
    private final String email;

    public EmailRequest(String email) {
        this.email = email;
    }
}
