/*
 * Holds a postal address as a Gson data object. Annotated fields map to capitalized JSON keys, and
 * string fields start empty, so absent keys read as empty text rather than null. The nested
 * Country is created the first time it is asked for.
 */
package com.veldetro.api.model;

import com.google.gson.annotations.SerializedName;

public class Address2 {
   @SerializedName("AddressLine1")
   private String addressLine1 = "";
   @SerializedName("AddressLine2")
   private String addressLine2 = "";

   @SerializedName("Country")
   private Country country;

   @SerializedName("PostalCode")
   private String postalCode = "";
   @SerializedName("State")
   private String state = "";
   
   @SerializedName("City")
   private String city = "";
   /**
    * Has no key annotation, so Gson matches it by its field name under the naming policy of the
    * Gson instance in use.
    */
   private String county = "";

   /**
    * Never returns null: when no Country was parsed, an empty one is created and kept, so later
    * calls and edits reach the same object.
    */
   public Country getCountry(){
      if(country == null){
         country = new Country();
      }
      return country;
   }

   public void setAddressLine1(String addressLine1) {
      this.addressLine1 = addressLine1;
   }

   public String getAddressLine1() {
      return addressLine1;
   }

   public void setAddressLine2(String addressLine2){
      this.addressLine2 = addressLine2;
   }

   public String getAddressLine2(){
      return addressLine2;
   }

   public void setPostalCode(String postalCode){
      this.postalCode = postalCode;
   }

   public String getPostalCode() {
      return postalCode;
   }

   public void setState(String state){
      this.state = state;
   }

   public String getState(){
      return state;
   }

   public void setCounty(String county){
      this.county = county;
   }

   public String getCounty(){
      return county;
   }

   public void setCity(String city){
      this.city = city;
   }

   public String getCity() {
      return city;
   }

}
