/*
 * Immutable request body pairing an email with a registration code under the capitalized keys
 * Email and RegistrationCode.
 */
package com.veldetro.api.model.request;

import com.google.gson.annotations.SerializedName;

public class RegistrationRequest {
   @SerializedName("Email")
   private final String email;
   @SerializedName("RegistrationCode")
   private final String registrationCode;
   
   public RegistrationRequest(String email, String registrationCode) {
      this.email = email;
      this.registrationCode = registrationCode;
   }

}
