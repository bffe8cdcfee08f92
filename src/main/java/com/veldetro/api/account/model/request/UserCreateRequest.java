/*
 * Builds the sign-up request body from a UserProfile, a password and a brand string, flattening
 * the profile into the keys the JSON expects. Three private nested types give the address, its
 * country and the time zone their own JSON objects. Gson therefore writes Address, Address.Country
 * and TimeZone as nested objects, the last two with only a Code or Id key. All the work happens in
 * the constructor, and the final fields cannot change afterwards.
 */
package com.veldetro.api.account.model.request;

import com.veldetro.api.model.UserProfile;
import com.google.gson.annotations.SerializedName;

public class UserCreateRequest {

    /**
     * Becomes the nested Address object; having no setters, its fields are assigned directly by
     * the outer constructor.
     */
    private static class AddressInfo {

        @SerializedName("PostalCode")
        private String postalCode;

        @SerializedName("AddressLine1")
        private String addressLine1;

        @SerializedName("AddressLine2")
        private String addressLine2;

        @SerializedName("City")
        private String city;

        @SerializedName("State")
        private String state;

        @SerializedName("Country")
        private UserCreateRequest.CountryRef country;
    }

    /**
     * Holds only the country code, so Country serializes as an object with a single Code key.
     */
    private static class CountryRef {

        @SerializedName("Code")
        private String code;
    }

    /**
     * Holds only an id, so TimeZone serializes as an object with a single Id key.
     */
    private static class ClientRef {

        @SerializedName("Id")
        private String id;
    }

    @SerializedName("UserName")
    private final String userName;

    @SerializedName("Email")
    private final String email;

    @SerializedName("FirstName")
    private final String firstName;

    @SerializedName("LastName")
    private final String lastName;

    @SerializedName("Password")
    private final String password;

    @SerializedName("Address")
    private final UserCreateRequest.AddressInfo address;

    @SerializedName("TimeZone")
    private final UserCreateRequest.ClientRef timeZone;

    @SerializedName("Brand")
    private final String brand;

    @SerializedName("CultureCode")
    private final String cultureCode;

    @SerializedName("Phone")
    private final String phone;

    @SerializedName("MailingListOptIn")
    private final boolean mailingListOptIn;

    @SerializedName("InvitationId")
    private final String invitationId;

    /**
     * Uses a snake_case key, unlike the capitalised keys beside it.
     */
    @SerializedName("accepted_terms")
    private final boolean acceptedTerms;

    @SerializedName("RequestAccountLinkInfo")
    private final boolean requestAccountLinkInfo;

    /**
     * p.getAddress(), its getCountry() and p.getTimeZone() must be non-null, since each is
     * dereferenced without a check; a null there throws NullPointerException and no request is
     * built.
     */
    public UserCreateRequest(UserProfile p, String pw, String brand) {
        // The e-mail address doubles as the user name.
        userName = p.getEmail();
        email = p.getEmail();
        firstName = p.getFirstName();
        lastName = p.getLastName();
        phone = p.getPhone();
        password = pw;
        address = new UserCreateRequest.AddressInfo();
        address.postalCode = p.getAddress().getPostalCode();
        address.addressLine1 = p.getAddress().getAddressLine1();
        address.addressLine2 = p.getAddress().getAddressLine2();
        address.city = p.getAddress().getCity();
        address.state = p.getAddress().getState();
        address.country = new UserCreateRequest.CountryRef();
        address.country.code = p.getAddress().getCountry().getCode();
        timeZone = new UserCreateRequest.ClientRef();
        timeZone.id = p.getTimeZone().getId();
        this.brand = brand;
        this.cultureCode = p.getCultureCode();
        this.mailingListOptIn = p.isMailingListOptIn();
        this.requestAccountLinkInfo = p.isRequestAccountLinkInfo();
        // The profile's account-link token is sent under the InvitationId key.
        this.invitationId = p.getAccountLinkToken();
        // Terms acceptance is read from the country object: sign-up requires the consent in the EEA.
        acceptedTerms = p.getAddress().getCountry().isEeaCountry();
    }
}
