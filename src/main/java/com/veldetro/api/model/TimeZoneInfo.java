/*
 * Gson model for a time zone: identifiers, a display name, a daylight-saving flag and an integer
 * UTC offset. Strings start empty and numbers at zero. An instance created directly, as
 * UserProfile does when none was parsed, therefore reads as an unnamed zone with offset zero and
 * the flag false.
 */
package com.veldetro.api.model;

import com.google.gson.annotations.SerializedName;

public class TimeZoneInfo {
   @SerializedName("FrameworkId")
   private String frameworkId = "";

   @SerializedName("Id")
   private String id = "";
   
   @SerializedName("Name")
   private String name = "";
   
   @SerializedName("UseDaylightSavingsTime")
   private boolean useDaylightSavingsTime;
   
   /**
    * Stored as a plain int read straight from the UtcOffsetMinutes key, with no conversion or
    * range check here.
    */
   @SerializedName("UtcOffsetMinutes")
   private int utcOffsetMinutes;

   public String getId(){
      return id;
   }
   
   public void setUtcOffsetMinutes(int utcOffsetMinutes){
      this.utcOffsetMinutes = utcOffsetMinutes;
   }
   
   public void setId(String id){
      this.id = id;
   }
   
   public void setUseDaylightSavingsTime(boolean useDaylightSavingsTime){
      this.useDaylightSavingsTime = useDaylightSavingsTime;
   }
   
   public String getName(){
      return name;
   }
   
   public void setName(String name){
      this.name = name;
   }
   
   public int getUtcOffsetMinutes(){
      return utcOffsetMinutes;
   }
   
   public void setFrameworkId(String frameworkId){
      this.frameworkId = frameworkId;
   }

   public boolean isUseDaylightSavingsTime() {
      return useDaylightSavingsTime;
   }

   public String getFrameworkId() {
      return frameworkId;
   }

}
