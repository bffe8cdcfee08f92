/*
 * Immutable request body serialized by Gson as one lowercase action key.
 */
package com.veldetro.api.model.request;

import com.google.gson.annotations.SerializedName;

public class ActionRequest {
   @SerializedName("action")
   private final String action;

   public ActionRequest(String action) {
      this.action = action;
   }
   
}
