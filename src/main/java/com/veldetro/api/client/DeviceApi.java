/*
 * Each public method turns its arguments into one call on the account service reached through the
 * ApiServices field, and hands an anonymous Callback that adapts both outcomes into one of the
 * nested callback interfaces. A server reply is wrapped as an ApiResponse built from the
 * NetworkResponse, and a thrown failure as one built from the Throwable, so callers get one
 * completion path either way. The method and type names speak of devices, gateways and locations,
 * while the calls themselves deal with accounts, members and invitations. The only state is the
 * service reference, so the methods do not depend on being called in any order.
 */
package com.veldetro.api.client;

import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.api.client2.ApiServices;
import com.veldetro.api.client2.Callback;
import com.veldetro.api.account.model.AccountDetails;
import com.veldetro.api.account.model.HouseholdMember;
import com.veldetro.api.account.model.MemberList;
import com.veldetro.api.account.model.PendingInvitation;
import com.veldetro.api.account.model.PendingInvitationList;
import com.veldetro.api.account.model.UserAccountList;
import com.veldetro.api.account.model.request.EmailRequest;
import com.veldetro.api.account.model.request.MemberInviteRequest;
import com.veldetro.api.account.model.request.NameRequest;
import com.veldetro.api.account.model.request.ShareAccessRequest;
import com.veldetro.api.account.model.request.UserCreateRequest;
import com.veldetro.api.network.NetworkResponse;
import com.veldetro.myq.device.Device;
import com.veldetro.myq.device.Location2;
import com.veldetro.myq.device.RuleDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Account, member and invitation operations through the account service of {@link ApiServices}.
 */
public class DeviceApi {

    // --- Callback interfaces ---

    public interface GatewayListCallback {
        /**
         * getInvitations always passes a non-null list here, but sendCommand and deleteDevice pass
         * null, so implementations must handle a null list.
         */
        void onComplete(ApiResponse response, List<PendingInvitation> invitations);
    }

    /**
     * getDeviceList passes null here when the server answers without success, but an empty list
     * when the call fails with a Throwable, so a null list tells a rejected request apart from one
     * that never completed.
     */
    public interface DeviceListCallback {
        void onComplete(boolean success, String errorMessage, List<Device> devices);
    }

    /**
     * loadAccountData always passes an empty list, and getLocations passes null on an unsuccessful
     * response. getUserDevices can pass a non-empty list even when success is false.
     */
    public interface DeviceSummaryListCallback {
        void onComplete(boolean success, String errorMessage, List<Location2> locations);
    }

    /**
     * resendInvitation always passes null for the device. createDevice never passes null and
     * uses an empty Device when it does not succeed.
     */
    public interface DeviceCallback {
        void onComplete(boolean success, String errorMessage, Device device);
    }

    /**
     * Only setDeviceState uses this; it gets the whole ApiResponse, so the caller reads success,
     * message or return code itself.
     */
    public interface ResultCallback {
        void onResult(ApiResponse response);
    }

    /**
     * The one dependency; every method fetches the account service from it at call time rather
     * than caching that service.
     */
    private final ApiServices client;

    public DeviceApi(ApiServices client) {
        this.client = client;
    }

    // ---- getGateways ----

    /**
     * Get the pending invitations (an empty list when the request does not succeed).
     */
    public void getInvitations(final GatewayListCallback callback) {
        client.getAccountService().getMyInvitations(new Callback<PendingInvitationList>() {
            @Override
            public void onResponse(NetworkResponse<PendingInvitationList> networkResponse) {
                ApiResponse apiResponse = new ApiResponse(networkResponse);
                // Starts as an empty list so an unsuccessful reply still hands the callback a list
                // instead of null.
                List<PendingInvitation> items = new ArrayList<>();
                if (apiResponse.isSuccess()) {
                    items = networkResponse.getData().getItems();
                }
                callback.onComplete(apiResponse, items);
            }

            @Override
            public void onFailure(Throwable t) {
                ApiResponse apiResponse = new ApiResponse(t);
                callback.onComplete(apiResponse, new ArrayList<PendingInvitation>());
            }
        });
    }

    // ---- sendCommand ----

    /**
     * Cancel a pending invitation.
     */
    public void sendCommand(PendingInvitation gateway, final GatewayListCallback callback) {
        // The invitation id is read before any request is made, so a null invitation throws
        // NullPointerException and the callback never runs.
        client.getAccountService().denyMyInvitation(gateway.getInvitationId(), new Callback<Void>() {
            @Override
            public void onResponse(NetworkResponse<Void> networkResponse) {
                ApiResponse apiResponse = new ApiResponse(networkResponse);
                callback.onComplete(apiResponse, null);
            }

            @Override
            public void onFailure(Throwable t) {
                ApiResponse apiResponse = new ApiResponse(t);
                callback.onComplete(apiResponse, null);
            }
        });
    }

    // ---- updateDevice ----

    /**
     * Rename an account.
     */
    public void loadAccountData(final RuleDetails details, final DeviceSummaryListCallback callback) {
        // getAccountName supplies the new name and getAccountId identifies the target. The location
        // list passed back is always empty, so only the flag and the message mean anything.
        NameRequest request = new NameRequest(details.getAccountName());
        // The request carries no response body, so only the ApiResponse built from the reply
        // decides the flag and message.
        client.getAccountService().updateAccount(details.getAccountId(), request, new Callback<Void>() {
            @Override
            public void onResponse(NetworkResponse<Void> networkResponse) {
                ApiResponse apiResponse = new ApiResponse(networkResponse);
                callback.onComplete(apiResponse.isSuccess(), apiResponse.getErrorMessage(), new ArrayList<Location2>());
            }

            @Override
            public void onFailure(Throwable t) {
                ApiResponse apiResponse = new ApiResponse(t);
                callback.onComplete(apiResponse.isSuccess(), apiResponse.getErrorMessage(), new ArrayList<Location2>());
            }
        });
    }

    // ---- getDeviceList ----

    /**
     * Get members (devices) for an account/location.
     */
    public void getDeviceList(String locationId, final DeviceListCallback callback) {
        // Options sent with the member lookup: IncluceInactive set to true and expand set to
        // roles,invitation, so returned members include role and invitation data.
        Map<String, String> options = new HashMap<>();
        options.put("IncluceInactive", "true");
        options.put("expand", "roles,invitation");

        client.getAccountService().getAccountUser(locationId, options, new Callback<MemberList>() {
            @Override
            public void onResponse(NetworkResponse<MemberList> networkResponse) {
                ApiResponse apiResponse = new ApiResponse(networkResponse);
                // Stays null unless the reply succeeds; compare the empty list sent from
                // onFailure.
                List<Device> devices = null;
                if (apiResponse.isSuccess()) {
                    devices = Device.fromDevices(networkResponse.getData());
                }
                callback.onComplete(apiResponse.isSuccess(), apiResponse.getErrorMessage(), devices);
            }

            @Override
            public void onFailure(Throwable t) {
                ApiResponse apiResponse = new ApiResponse(t);
                callback.onComplete(apiResponse.isSuccess(), apiResponse.getErrorMessage(), new ArrayList<Device>());
            }
        });
    }

    // ---- getDeviceInfo ----

    /**
     * Get account details (location info).
     */
    public void getLocations(String accountId, final DeviceSummaryListCallback callback) {
        // Both branches below send the same options, which expand roles on each account.
        Map<String, String> options = new HashMap<>();
        options.put("expand", "roles");

        // Only null selects the all-accounts call; any non-null id, including an empty string,
        // goes to the single-account call.
        if (accountId == null) {
            // Get all accounts
            client.getAccountService().getAccounts(options, new Callback<UserAccountList>() {
                @Override
                public void onResponse(NetworkResponse<UserAccountList> networkResponse) {
                    ApiResponse apiResponse = new ApiResponse(networkResponse);
                    List<Location2> locations = null;
                    if (apiResponse.isSuccess()) {
                        // The whole account list is converted at once, so an empty account list
                        // gives an empty, non-null location list.
                        locations = Location2.fromSummaries(networkResponse.getData());
                    }
                    callback.onComplete(apiResponse.isSuccess(), apiResponse.getErrorMessage(), locations);
                }

                @Override
                public void onFailure(Throwable t) {
                    ApiResponse apiResponse = new ApiResponse(t);
                    // A thrown failure gives an empty list, while an unsuccessful reply above
                    // gives null.
                    callback.onComplete(apiResponse.isSuccess(), apiResponse.getErrorMessage(), new ArrayList<Location2>());
                }
            });
        } else {
            // Get single account
            client.getAccountService().getAccount(accountId, options, new Callback<AccountDetails>() {
                @Override
                public void onResponse(NetworkResponse<AccountDetails> networkResponse) {
                    ApiResponse apiResponse = new ApiResponse(networkResponse);
                    List<Location2> locations = null;
                    if (apiResponse.isSuccess()) {
                        // The single account is wrapped in a one-element list so both branches
                        // report through the same list-shaped callback.
                        locations = new ArrayList<>();
                        locations.add(Location2.fromSummary(networkResponse.getData()));
                    }
                    callback.onComplete(apiResponse.isSuccess(), apiResponse.getErrorMessage(), locations);
                }

                @Override
                public void onFailure(Throwable t) {
                    ApiResponse apiResponse = new ApiResponse(t);
                    // Same split as the all-accounts branch: empty list on a thrown failure, null
                    // on an unsuccessful reply.
                    callback.onComplete(apiResponse.isSuccess(), apiResponse.getErrorMessage(), new ArrayList<Location2>());
                }
            });
        }
    }

    // ---- deleteDevice ----

    /**
     * Accept a pending invitation.
     */
    public void deleteDevice(String inviteId, final GatewayListCallback callback) {
        // The invitation id is passed through unchanged; the callback gets no list on either path.
        client.getAccountService().acceptMyInvitation(inviteId, new Callback<Void>() {
            @Override
            public void onResponse(NetworkResponse<Void> networkResponse) {
                ApiResponse apiResponse = new ApiResponse(networkResponse);
                callback.onComplete(apiResponse, null);
            }

            @Override
            public void onFailure(Throwable t) {
                ApiResponse apiResponse = new ApiResponse(t);
                callback.onComplete(apiResponse, null);
            }
        });
    }

    // ---- updateDeviceSettings ----

    /**
     * Update member email.
     */
    public void resendInvitation(String locationId, final Device device, final DeviceCallback callback) {
        // The email is taken from the device and sent to inviteUser together with the device id; a
        // null device throws before any request is made.
        EmailRequest request = new EmailRequest(device.getEmail());
        client.getAccountService().inviteUser(locationId, device.getId(), request, new Callback<Void>() {
            @Override
            public void onResponse(NetworkResponse<Void> networkResponse) {
                ApiResponse apiResponse = new ApiResponse(networkResponse);
                callback.onComplete(apiResponse.isSuccess(), apiResponse.getErrorMessage(), null);
            }

            @Override
            public void onFailure(Throwable t) {
                ApiResponse apiResponse = new ApiResponse(t);
                callback.onComplete(apiResponse.isSuccess(), apiResponse.getErrorMessage(), null);
            }
        });
    }

    // ---- setDeviceState ----

    /**
     * Invite a member to an account.
     */
    public void setDeviceState(String locationId, final Device device, final ResultCallback callback) {
        // Arguments are taken from the device in the order email, first name, last name,
        // relationship, and the request goes to updateAccountUser for that device id.
        MemberInviteRequest request = new MemberInviteRequest(
            device.getEmail(),
            device.getFirstName(),
            device.getLastName(),
            device.getRelationship()
        );
        client.getAccountService().updateAccountUser(locationId, device.getId(), request, new Callback<Void>() {
            @Override
            public void onResponse(NetworkResponse<Void> networkResponse) {
                ApiResponse apiResponse = new ApiResponse(networkResponse);
                callback.onResult(apiResponse);
            }

            @Override
            public void onFailure(Throwable t) {
                ApiResponse apiResponse = new ApiResponse(t);
                callback.onResult(apiResponse);
            }
        });
    }

    // ---- updateDeviceStatus ----

    /**
     * Remove a member from an account.
     */
    public void removeUser(String locationId, final Device device, final UserApi.ContentListener callback) {
        // The only method that also reports the return code, through UserApi.ContentListener as
        // success, return code, message.
        client.getAccountService().deleteAccountUser(locationId, device.getId(), new Callback<Void>() {
            @Override
            public void onResponse(NetworkResponse<Void> networkResponse) {
                ApiResponse apiResponse = new ApiResponse(networkResponse);
                callback.onComplete(apiResponse.isSuccess(), apiResponse.getReturnCode(), apiResponse.getErrorMessage());
            }

            @Override
            public void onFailure(Throwable t) {
                ApiResponse apiResponse = new ApiResponse(t);
                callback.onComplete(apiResponse.isSuccess(), apiResponse.getReturnCode(), apiResponse.getErrorMessage());
            }
        });
    }

    // ---- createDevice ----

    /**
     * Share account access with another user.
     */
    public void createDevice(String locationId, String memberEmailAddress, String rolename,
                             String phoneNumber, final DeviceCallback callback) {
        // The single role name is wrapped in a one-element array; a null rolename becomes an array
        // holding null.
        ShareAccessRequest request = new ShareAccessRequest(memberEmailAddress, new String[]{rolename}, phoneNumber);
        client.getAccountService().createAccountUser(locationId, request, new Callback<HouseholdMember>() {
            @Override
            public void onResponse(NetworkResponse<HouseholdMember> networkResponse) {
                ApiResponse apiResponse = new ApiResponse(networkResponse);
                // An unsuccessful reply yields an empty Device, so callers must check the flag
                // rather than test the device for null.
                Device device = apiResponse.isSuccess() ? Device.fromDevice(networkResponse.getData()) : new Device();
                callback.onComplete(apiResponse.isSuccess(), apiResponse.getErrorMessage(), device);
            }

            @Override
            public void onFailure(Throwable t) {
                ApiResponse apiResponse = new ApiResponse(t);
                callback.onComplete(apiResponse.isSuccess(), apiResponse.getErrorMessage(), new Device());
            }
        });
    }

    // ---- getUserDevices ----

    /**
     * Create a new user/account.
     */
    public void getUserDevices(final RuleDetails details, final DeviceSummaryListCallback callback) {
        // The details go in as the first argument, null as the second and a fixed string as the
        // third.
        UserCreateRequest request = new UserCreateRequest(details, null, "Northwind");
        client.getAccountService().createAccount(request, new Callback<AccountDetails>() {
            @Override
            public void onResponse(NetworkResponse<AccountDetails> networkResponse) {
                ApiResponse apiResponse = new ApiResponse(networkResponse);
                List<Location2> locations = new ArrayList<>();
                // The data is read without checking isSuccess; the null test below is its only
                // guard.
                AccountDetails account = networkResponse.getData();
                if (account != null) {
                    locations.add(Location2.fromSummary(account));
                }
                // The request is sent even when callback is null; only this method tolerates a
                // null callback.
                if (callback != null) {
                    callback.onComplete(apiResponse.isSuccess(), apiResponse.getErrorMessage(), locations);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (callback != null) {
                    // The ApiResponse is built only when there is a callback to receive it.
                    ApiResponse apiResponse = new ApiResponse(t);
                    callback.onComplete(apiResponse.isSuccess(), apiResponse.getErrorMessage(), new ArrayList<Location2>());
                }
            }
        });
    }
}
