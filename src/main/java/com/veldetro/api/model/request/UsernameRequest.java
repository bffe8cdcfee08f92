/*
 * Immutable request body with one lowercase username key, unlike the capitalized UserName key of
 * the login body.
 */
package com.veldetro.api.model.request;

import com.google.gson.annotations.SerializedName;

public class UsernameRequest {
   @SerializedName("username")
   private final String username;

   public UsernameRequest(String username) {
      this.username = username;
   }
   
}
