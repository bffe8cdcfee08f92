/*
 * Gson model that unwraps the string under the Payload key; it is null when that key is absent.
 */
package com.veldetro.api.model;

import com.google.gson.annotations.SerializedName;

public class Payload {
   @SerializedName("Payload")
   private String payload;
   
   public String getPayload() {
      return payload;
   }
}
