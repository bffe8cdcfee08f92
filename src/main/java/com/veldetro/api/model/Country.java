/*
 * Gson model for a country's code, name and EEA flag; absent keys leave empty strings and false.
 */
package com.veldetro.api.model;

import com.google.gson.annotations.SerializedName;

public class Country {
   @SerializedName("Code")
   private String code = "";

   @SerializedName("IsEEACountry")
   private boolean eeaCountry = false;
   
   @SerializedName("Name")
   private String name = "";

   public String getCode(){
      return code;
   }

   /**
    * Stores its argument as the country code.
    */
   public void setCode(String name){
      this.code = name;
   }

   public void setEeaCountry(boolean eeaCountry){
      this.eeaCountry = eeaCountry;
   }

   public String getName(){
      return name;
   }

   public void setName(String name){
      this.name = name;
   }

   public boolean isEeaCountry() {
      return eeaCountry;
   }

}
