/*
 * Immutable request body that Gson writes as a single UserName key holding the account name.
 */
package com.veldetro.api.model.request;

import com.google.gson.annotations.SerializedName;

public class AccountNameRequest {
   @SerializedName("UserName")
   private final String accountName;

   public AccountNameRequest(String accountName) {
      this.accountName = accountName;
   }

}
