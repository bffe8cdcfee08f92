/*
 * Extends the user profile with a dirty flag for the mailing list opt-in, flat accessors onto the
 * nested address, country, time zone and account objects, and extra profile fields. fromBase
 * copies a plain UserProfile into this type field by field. Only setMailingListOptIn sets the
 * flag, and nothing shown clears it after construction.
 */
package com.veldetro.myq.device;

import com.veldetro.api.model.UserProfile;

/**
 * UserProfile that records whether the mailing list opt-in was changed and exposes
 * the fields of its nested objects.
 */

public class RuleDetails extends UserProfile {

    /**
     * Set only by setMailingListOptIn; the constructor starts it as false.
     */
    private boolean dirty;

    public RuleDetails() {

        this.dirty = false;
    }

    /**
     * A null ua gives an empty profile that is not dirty. A non-null ua goes through the
     * overridden setMailingListOptIn, so the copy already reports isDirty true even though the
     * opt-in did not change. The extra fields are not copied and keep their defaults: empty
     * phones, false flags and brand id 0.
     */
    public static RuleDetails fromBase(UserProfile ua) {
        RuleDetails userProfile = new RuleDetails();
        if (ua != null) {
            userProfile.setMailingListOptIn(ua.isMailingListOptIn());
            userProfile.setAccountLinked(ua.isAccountLinked());
            userProfile.setAccessLevel(ua.getAccessLevel());
            userProfile.setCultureCode(ua.getCultureCode());
            userProfile.setEmail(ua.getEmail());
            userProfile.setNickname(ua.getNickname());
            userProfile.setFirstName(ua.getFirstName());
            userProfile.setEmailConfirmed(ua.isEmailConfirmed());
            userProfile.setAccountLinkToken(ua.getAccountLinkToken());
            userProfile.setLastName(ua.getLastName());
            userProfile.setPhone(ua.getPhone());
            userProfile.setMiddleName(ua.getMiddleName());
            userProfile.setRequestAccountLinkInfo(ua.isRequestAccountLinkInfo());
            userProfile.setTimeZone(ua.getTimeZone());
            userProfile.setAccount(ua.getAccount());
            userProfile.setAddress(ua.getAddress());
        }
        return userProfile;
    }

    /**
     * Marks the profile dirty on every call, even when the value passed equals the current one.
     */
    @Override
    public void setMailingListOptIn(boolean isMailingListOptIn) {
        this.dirty = true;
        super.setMailingListOptIn(isMailingListOptIn);
    }

    /**
     * Reports only whether the opt-in setter has run since construction, not whether the stored
     * value differs from what was loaded.
     */
    public boolean isDirty() {
        return this.dirty;
    }

    /**
     * This and the accessors below read and write the nested address (its country), time zone
     * and account objects, which the profile creates when missing.
     */
    public void setCity(String city) { getAddress().setCity(city); }

    public String getAddressLine1() { return getAddress().getAddressLine1(); }

    public void setState(String state) { getAddress().setState(state); }

    public void setUseDaylightSavingsTime(boolean useDaylightSavingsTime) { getTimeZone().setUseDaylightSavingsTime(useDaylightSavingsTime); }

    public String getAddressLine2() { return getAddress().getAddressLine2(); }

    public void setAddressLine2(String addressLine2) { getAddress().setAddressLine2(addressLine2); }

    /**
     * Reaches two levels down, through the address to its country.
     */
    public void setEeaCountry(boolean eeaCountry) { getAddress().getCountry().setEeaCountry(eeaCountry); }

    public String getCity() { return getAddress().getCity(); }

    public void setAddressLine1(String addressLine1) {  getAddress().setAddressLine1(addressLine1); }

    public String getState() { return getAddress().getState(); }

    public void setPostalCode(String postalCode) { getAddress().setPostalCode(postalCode); }

    public String getPostalCode() { return getAddress().getPostalCode(); }

    public void setAccountName(String accountName) { getAccount().setName(accountName); }

    public String getAccountName() { return getAccount().getName(); }

    public void setCountryName(String countryName) { getAddress().getCountry().setName(countryName); }

    public void setCountryCode(String countryCode) { getAddress().getCountry().setCode(countryCode); }

    public boolean isEeaCountry() { return getAddress().getCountry().isEeaCountry(); }

    public String getCountryCode() { return getAddress().getCountry().getCode(); }

    /**
     * Writes the nested time zone's raw id; no DST suffix is added or stripped here.
     */
    public void setTimeZoneId(String timeZoneId) { getTimeZone().setId(timeZoneId); }

    public String getTimeZoneId() { return getTimeZone().getId(); }

    public void setCounty(String county) { getAddress().setCounty(county); }

    public String getCountryName() { return getAddress().getCountry().getName(); }

    public String getAccountId() { return getAccount().getId(); }

    public String getCounty() { return getAddress().getCounty(); }

    /** v4 profile fields that UserProfile does not carry; the mobile phone is getPhone. */
    private String businessPhone = "", faxPhone = "";
    private boolean iamHomeOwner, agreeTermsOfService;
    private int brandId;

    public String getBusinessPhone() { return businessPhone; }

    public void setBusinessPhone(String businessPhone) { this.businessPhone = businessPhone; }

    public String getFaxPhone() { return faxPhone; }

    public void setFaxPhone(String faxPhone) { this.faxPhone = faxPhone; }

    public boolean isIamHomeOwner() { return iamHomeOwner; }

    public void setIamHomeOwner(boolean iamHomeOwner) { this.iamHomeOwner = iamHomeOwner; }

    public void setAgreeTermsOfService(boolean agreeTermsOfService) { this.agreeTermsOfService = agreeTermsOfService; }

    public void setBrandId(int brandId) { this.brandId = brandId; }
}
