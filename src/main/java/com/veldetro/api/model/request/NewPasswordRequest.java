/*
 * Immutable request body carrying only the replacement password under the NewPassword key.
 */
package com.veldetro.api.model.request;

import com.google.gson.annotations.SerializedName;

public class NewPasswordRequest {
   @SerializedName("NewPassword")
   private final String newPassword;
   
   public NewPasswordRequest(String password) {
      this.newPassword = password;
   }
}
