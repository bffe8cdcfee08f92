/*
 * Models a user's profile exchanged as JSON through Gson, nesting account details, an Address2 and
 * a TimeZoneInfo. Annotated fields map to capitalized keys; the rest use their field names under
 * the Gson instance's naming policy and are also filled through setters. The three nested getters
 * create and store an empty object when none is held, so callers can chain into them without null
 * checks. Most text fields start as empty strings.
 */
package com.veldetro.api.model;

import com.veldetro.api.account.model.AccountDetails;
import com.google.gson.annotations.SerializedName;

public class UserProfile {
   @SerializedName("Account")
   private AccountDetails account;

   /**
    * Like the other unannotated fields here, it maps by field name and stays 0 when the key is
    * absent.
    */
   private int accessLevel;

   @SerializedName("Address")
   private Address2 address;

   @SerializedName("CultureCode")
   private String cultureCode = "";

   /**
    * Unlike most strings here it has no empty default, so it is null until set or parsed.
    */
   private String accountLinkToken;

   private boolean accountLinked;

   private boolean emailConfirmed;

   @SerializedName("Email")
   private String email = "";
   @SerializedName("FirstName")
   private String firstName = "";
   @SerializedName("LastName")
   private String lastName = "";
   @SerializedName("MailingListOptIn")
   private boolean mailingListOptIn;

   private String middleName = "";
   private String nickname = "";

   @SerializedName("Phone")
   private String phone = "";

   @SerializedName("TimeZone")
   private TimeZoneInfo timeZone;

   /**
    * False unless set or parsed.
    */
   @SerializedName("RequestAccountLinkInfo")
   private boolean requestAccountLinkInfo = false;

   public String getPhone() {
      return phone;
   }

   public boolean isMailingListOptIn() {
      return mailingListOptIn;
   }

   /**
    * Creates and stores an empty TimeZoneInfo on the first call when none was parsed or set, so
    * the returned object is the one kept on this profile.
    */
   public TimeZoneInfo getTimeZone() {
      if(timeZone == null){
         timeZone = new TimeZoneInfo();
      }
      return timeZone;
   }

   public String getAccountLinkToken() {
      return accountLinkToken;
   }

   public void setAccessLevel(int accessLevel){
      this.accessLevel = accessLevel;
   }

   public void setAccount(AccountDetails account){
      this.account = account;
   }

   public void setAddress(Address2 address){
      this.address = address;
   }

   public void setTimeZone(TimeZoneInfo timeZone){
      this.timeZone = timeZone;
   }

   public void setMailingListOptIn(boolean mailingListOptIn){
      this.mailingListOptIn = mailingListOptIn;
   }

   public void setRequestAccountLinkInfo(boolean requestAccountLinkInfo){
      this.requestAccountLinkInfo = requestAccountLinkInfo;
   }

   public void setAccountLinked(boolean accountLinked) {
      this.accountLinked = accountLinked;
   }

   public void setEmailConfirmed(boolean emailConfirmed){
      this.emailConfirmed = emailConfirmed;
   }

   public void setEmail(String email) {
      this.email = email;
   }

   public void setMiddleName(String middleName) {
      this.middleName = middleName;
   }

   public void setNickname(String nickname) {
      this.nickname = nickname;
   }

   /**
    * Same lazy pattern: even after setAddress(null), this returns a new empty Address2 that is
    * stored, so edits made through the result persist here.
    */
   public Address2 getAddress(){
      if(address == null){
         address = new Address2();
      }

      return address;
   }

   public void setFirstName(String firstName) {
      this.firstName = firstName;
   }

   /**
    * Builds a fresh AccountDetails when none is held and keeps it, so repeated calls return the
    * same instance.
    */
   public AccountDetails getAccount(){
      if(account == null){
         account = new AccountDetails();
      }

      return account;
   }

   public void setCultureCode(String cultureCode){
      this.cultureCode = cultureCode;
   }

   /**
    * Joins first and last name with one space. With the default empty last name, "Ada" gives "Ada
    * " with a trailing space.
    */
   @Override
   public String toString() {
      return String.format("%s %s", firstName, lastName);
   }

   public String getNickname(){
      return nickname;
   }

   public String getFirstName(){
      return firstName;
   }

   public String getCultureCode(){
      return cultureCode;
   }

   public boolean isEmailConfirmed(){
      return emailConfirmed;
   }

   public String getLastName(){
      return lastName;
   }

   public String getMiddleName(){
      return middleName;
   }

   public int getAccessLevel(){
      return accessLevel;
   }

   public boolean isAccountLinked() {
      return accountLinked;
   }

   /**
    * Built exactly as toString, so the two always match.
    */
   public String getFullName(){
      return String.format("%s %s", firstName, lastName);
   }

   public String getEmail() {
      return email;
   }

   public void setLastName(String lastName) {
      this.lastName = lastName;
   }

   public void setPhone(String phone) {
      this.phone = phone;
   }

   public void setAccountLinkToken(String accountLinkToken) {
      this.accountLinkToken = accountLinkToken;
   }

   public boolean isRequestAccountLinkInfo() {
      return requestAccountLinkInfo;
   }
}
