/*
 * Loads and saves the signed-in user's account and its locations through the server config, and
 * reports the end of each request chain to a single AccountListener. The V5 preference decides
 * which chain runs. The public entry points store the listener, and sometimes the account, in
 * fields that later callbacks read, so starting a new chain replaces the listener that an earlier
 * chain will report to. Under V5, setListener reads the account and then fetches invitations,
 * locations and each location's device list. startAccountSession saves a given account and then
 * either loads account data or syncs its culture code. Results are written into the shared
 * AccountManager store before the listener is told.
 */
package com.veldetro.account.device;

import com.veldetro.android.liftmaster.myq.AccountManager;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.HttpRequest;
import com.veldetro.myq.device.Device;
import com.veldetro.myq.device.Location2;
import com.veldetro.myq.device.RuleDetails;

import java.util.List;

public class AccountController {
    private final AccountManager store = AppServices.getAppState();

    public interface AccountListener {
        void onAccountComplete(boolean success, boolean refresh, String errorMessage);
    }

    public interface InvitationListener {
        void onInvitationComplete(HttpRequest.ApiResponse response);
    }

    /**
     * Account for the current chain. It is set by startAccountSession or handleAccountLoaded, and
     * the culture and sync callbacks read it, so it must be set before they run.
     */
    private RuleDetails account;

    private AccountListener listener;
    /**
     * Locations from the last getLocations result; each one has its device list filled in place as
     * the responses arrive.
     */
    private List<Location2> devices;
    /**
     * Number of device-list requests still outstanding; the listener is told only when this drops
     * back to zero.
     */
    private int pendingCount = 0;

    private void watchAccountChanges() {
        AppServices.getServerConfig().getUserCulture(this::handleAccountNameUpdate);
    }

    /**
     * The invitation list is stored whether or not the response succeeded. The listener is
     * optional, and fetchAccounts passes null.
     */
    private void handleInvitationResult(AccountController.InvitationListener invitationListener, HttpRequest.ApiResponse response, List invitations) {
        store.setInvitations(invitations);
        if (invitationListener != null) {
            invitationListener.onInvitationComplete(response);
        }
    }

    /**
     * V5 path of setListener. On success it stores the account and continues into fetchAccounts
     * with the same listener; on failure the listener gets refresh=false and the error.
     */
    private void onAccountLoaded(AccountController.AccountListener accountListener, HttpRequest.ApiResponse response, RuleDetails saved) {
        if (response.isSuccess()) {
            store.setCurrentAccount(saved);
            fetchAccounts(accountListener);
        } else if (accountListener != null) {
            accountListener.onAccountComplete(response.isSuccess(), false, response.getErrorMessage());
        }
    }

    /**
     * V5 result of startAccountSession's save step: success moves on to loading account data, and
     * failure reports with refresh=true.
     */
    private void handleSignInResult(HttpRequest.ApiResponse response) {
        if (response.isSuccess()) {
            fetchDevicesForAccount();
        } else if (listener != null) {
            listener.onAccountComplete(response.isSuccess(), true, response.getErrorMessage());
        }
    }

    /**
     * Non-V5 path of setListener. The account is also kept in the field because
     * handleAccountNameUpdate later writes the culture code into it.
     */
    private void handleAccountLoaded(HttpRequest.ApiResponse response, RuleDetails acct) {
        if (response.isSuccess()) {
            store.setCurrentAccount(acct);
            account = acct;
            watchAccountChanges();
        } else if (listener != null) {
            listener.onAccountComplete(response.isSuccess(), false, response.getErrorMessage());
        }
    }

    /**
     * The listener hears both outcomes; on failure the account's culture code is left as it was.
     */
    private void handleAccountNameUpdate(HttpRequest.ApiResponse response, String cultureCode) {
        if (response.isSuccess()) {
            account.setCultureCode(cultureCode);
            store.setCurrentAccount(account);
        }
        if (listener != null) {
            listener.onAccountComplete(response.isSuccess(), false, response.getErrorMessage());
        }
    }

    /**
     * Ids match without regard to case, so "AB" matches "ab". Every matching location gets the
     * same list, and nothing happens before the locations have loaded.
     */
    private void updateDeviceStates(String guid, List<Device> states) {
        if (devices != null) {
            for (Location2 device: devices) {
                if (device.getId().equalsIgnoreCase(guid)) {
                    device.setDevices(states);
                }
            }
        }
    }

    /**
     * Exceptions while applying the states are printed and dropped so that the count still goes
     * down. With three locations the count goes 3, 2, 1, 0. Only at zero are the locations stored
     * and the listener called, with the success flag and message of that last response.
     */
    private void onDeviceFetchComplete(String guid, boolean success, String errorMessage, List states) {
        try {
            updateDeviceStates(guid, states);
        } catch (Exception e) {
            e.printStackTrace();
        }
        pendingCount--;
        if (listener != null && pendingCount == 0) {
            store.setLocations(devices);
            listener.onAccountComplete(success, false, errorMessage);
        }
    }

    /**
     * Ends the V5 save chain by reporting with refresh=true.
     */
    private void onAccountLoadComplete(boolean success, String errorMessage, List accountData) {
        if (listener != null) {
            listener.onAccountComplete(success, true, errorMessage);
        }
    }

    /**
     * Sends the account's culture code to the server as the user culture, continuing the non-V5
     * save chain.
     */
    private void subscribeToDevices() {
        AppServices.getServerConfig().updateUserCulture(account.getCultureCode(), this::handleAccountSyncResult);
    }

    /**
     * Non-V5 end of startAccountSession: the store is updated only on success, and the listener
     * hears either outcome with refresh=true.
     */
    private void handleAccountSyncResult(HttpRequest.ApiResponse response) {
        if (response.isSuccess()) {
            store.setCurrentAccount(account);
        }
        if (listener != null) {
            listener.onAccountComplete(response.isSuccess(), true, response.getErrorMessage());
        }
    }

    private void loadAccount(RuleDetails account, AccountController.AccountListener accountListener) {
        listener = accountListener;
        this.account = account;

        // save the account details
        AppServices.getServerConfig().updateAccount(account, this::handleSubscribeResult);
    }

    /**
     * A successful but empty result ends the chain here with success=true and no device fetch. The
     * cast expects the API's list to hold Location2 items.
     */
    private void onLocationsLoaded(boolean success, String message, List data) {
        if (success && data.isEmpty() == false) {
            devices = (List<Location2>) data;

            // fetch device states
            fetchDeviceStatuses();
        } else if (listener != null) {
            listener.onAccountComplete(success, false, message);
        }
    }

    /**
     * Does nothing unless V5 is on; when it is, onAccountLoadComplete ends the chain.
     */
    private void fetchDevicesForAccount() {
        if (AppServices.getPreferences().isV5Enabled()) {
            AppServices.getServerConfig().getDeviceApi().loadAccountData(account, this::onAccountLoadComplete);
        }
    }

    private void handleSubscribeResult(HttpRequest.ApiResponse response) {
        if (response.isSuccess()) {
            subscribeToDevices();
        } else if (listener != null) {
            listener.onAccountComplete(response.isSuccess(), true, response.getErrorMessage());
        }
    }

    private void connectAccountListener(AccountController.AccountListener accountListener) {
        listener = accountListener;
        AppServices.getServerConfig().getAccount((response, resultAccount) -> handleAccountLoaded(response, resultAccount));
    }

    private void attachAccount(RuleDetails account, AccountController.AccountListener accountListener) {
        listener = accountListener;
        this.account = account;

        AppServices.getServerConfig().updateAccount(
            account,
            (response) -> {
                handleSignInResult(response);
        });
    }

    /**
     * The result goes straight to handleInvitationResult with the given listener, which may be
     * null.
     */
    public void loadInvitations(AccountController.InvitationListener invitationListener) {
        AppServices.getServerConfig().getDeviceApi().getInvitations((response, invitations) -> handleInvitationResult(invitationListener, response, invitations));
    }


    /**
     * Resets the count, then sends one request per location. Each lambda captures its own id so
     * that its response is matched back to the right location.
     */
    private void fetchDeviceStatuses() {
        pendingCount = 0;
        for (Location2 device:devices) {
            String deviceId = device.getId();
            pendingCount++;
            AppServices.getServerConfig().getDeviceApi().getDeviceList(
                deviceId,
                (success, message, data) -> onDeviceFetchComplete(deviceId, success, message, data)
            );
        }
    }

    private void connectDeviceListener(AccountController.AccountListener accountListener) {
        listener = accountListener;
        AppServices.getServerConfig().getAccount((response, saved) -> onAccountLoaded(accountListener, response, saved));
    }

    /**
     * Entry point for loading the current account. Under V5 it continues into locations and device
     * lists; otherwise it ends after reading the user culture.
     */
    public void setListener(AccountController.AccountListener accountListener) {
        listener = accountListener;
        if (AppServices.getPreferences().isV5Enabled()) {
            connectDeviceListener(accountListener);
        } else {
            connectAccountListener(accountListener);
        }
    }

    /**
     * Entry point for saving an account. Both branches set the listener and account again before
     * sending the save.
     */
    public void startAccountSession(RuleDetails account, AccountController.AccountListener accountListener) {
        listener = accountListener;
        this.account = account;
        if (AppServices.getPreferences().isV5Enabled()) {
            attachAccount(account, accountListener);
        } else {
            loadAccount(account, accountListener);
        }
    }

    /**
     * Invitations are requested with no listener, so their result only reaches the store. The
     * location request drives the rest of the chain.
     */
    public void fetchAccounts(AccountController.AccountListener accountListener) {
        listener = accountListener;

        // fetch invitations
        loadInvitations(null);

        // load accounts
        AppServices.getServerConfig().getDeviceApi().getLocations(null, (success, message, data) -> onLocationsLoaded(success, message, data));
    }
}
