/*
 * Immutable request body that Gson writes as a single Email key.
 */
package com.veldetro.api.model.request;

import com.google.gson.annotations.SerializedName;

public class EmailRequest {
   @SerializedName("Email")
   private final String email;
   
   public EmailRequest(String email) {
      this.email = email;
   }
}
