/*
 * Gson model reading the SecurityToken string of a response; it is null when that key is missing.
 */
package com.veldetro.api.model;

import com.google.gson.annotations.SerializedName;

public class SecurityToken {
   @SerializedName("SecurityToken")
   private String securityToken;

   public String getSecurityToken() {
      return securityToken;
   }
}
