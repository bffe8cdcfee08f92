/*
 * Gson model reading the TermsAccepted flag; a missing key leaves it false, the boolean default.
 */
package com.veldetro.api.model;

import com.google.gson.annotations.SerializedName;

public class TermsStatus {
   @SerializedName("TermsAccepted")
   private boolean termsAccepted;
   
   public boolean isTermsAccepted() {
      return termsAccepted;
   }
}
