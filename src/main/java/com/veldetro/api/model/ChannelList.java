/*
 * Gson model holding the channel-name list of a response; the list is null when the key is absent.
 */
package com.veldetro.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChannelList {
   @SerializedName("channels")
   private List<String> channels;
 
   public List<String> getChannels() {
      return channels;
   }
}
