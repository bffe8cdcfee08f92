/*
 * Immutable login body with UserName and Password keys.
 */
package com.veldetro.api.model.request;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {
   @SerializedName("UserName")
   private final String userName;
   @SerializedName("Password")
   private final String password;
   
   /**
    * The email argument becomes the UserName value.
    */
   public LoginRequest(String email, String password) {
      this.userName = email;
      this.password = password;
   }

}
