/*
 * Immutable request body pairing a new email with its confirmation code, serialized under the
 * snake_case keys new_email and confirmation_code.
 */
package com.veldetro.api.model.request;

import com.google.gson.annotations.SerializedName;

public class ChangeEmailRequest {
    @SerializedName("new_email")
    private final String newEmail;
    @SerializedName("confirmation_code")
    private final String confirmationCode;

    public ChangeEmailRequest(String newEmail, String confirmationCode) {
        this.newEmail = newEmail;
        this.confirmationCode = confirmationCode;
    }
}
