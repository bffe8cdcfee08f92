/*
 * Keeps the signed-in user's profile and the list of locations that user can reach, and tracks
 * which location is selected, saving the selected id in app preferences. getSelectedAccountId
 * falls back to the profile's own account id when the stored id is empty or not in the loaded
 * list, and getSelectedAccount, getRoles and canManageDevices build on it. fetchAccounts needs
 * setCurrentAccount to have run first, because it reads and fills in the stored profile before
 * requesting locations. The sync methods give a callback to a new AccountController each time and
 * notify registered listeners when it fires.
 */
package com.veldetro.android.liftmaster.myq;

import android.text.TextUtils;

import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.account.device.AccountController;
import com.veldetro.api.client.DeviceApi;
import com.veldetro.myq.device.Location2;
import com.veldetro.myq.device.RuleDetails;
import com.veldetro.api.account.model.PendingInvitation;
import com.veldetro.api.account.model.RoleList;

import java.util.HashSet;
import java.util.List;

public class AccountManager {
    private long lastUpdateTime = 0;
    private String accountId;
    /**
     * Joins first and last name with one space; String.format prints a null part as "null".
     */
    public static String formatName(RuleDetails accountInfo) {
        return String.format("%1$s %2$s", accountInfo.getFirstName(), accountInfo.getLastName());
    }

    public static String formatAddress(RuleDetails accountInfoResponse) {
        StringBuilder sb = new StringBuilder();
        sb.append(accountInfoResponse.getAddressLine1());
        if (!TextUtils.isEmpty(accountInfoResponse.getAddressLine2())) {
            sb.append("\n");
            sb.append(accountInfoResponse.getAddressLine2());
        }
        sb.append("\n");
        sb.append(accountInfoResponse.getCity());
        sb.append(", ");
        sb.append(accountInfoResponse.getState());
        sb.append(" ");
        sb.append(accountInfoResponse.getPostalCode());
        sb.append("\n");
        sb.append(accountInfoResponse.getCountryName());
        return sb.toString();
    }

    private RuleDetails currentAccount;
    private RuleDetails previousAccount;
    private String lastErrorMessage;
    /**
     * A set, so adding the same listener twice registers it once; notification order is not
     * defined.
     */
    private final HashSet<AccountListener> listeners = new HashSet<>();
    private List<Location2> accounts;
    private List<PendingInvitation> accountSummaries;

    /**
     * Case-sensitive linear scan; null when no list is loaded or no id matches, unlike
     * findCurrentAccount, which ignores case.
     */
    public Location2 findAccountById(String accountId) {
        if (null != this.accounts) {
            for (Location2 item : this.accounts) {
                if (item.getId().equals(accountId)) {
                    return item;
                }
            }
        }
        return null;
    }

    public RuleDetails getRuleDetails() {
        return currentAccount;
    }

    private void onAccountsLoaded(DeviceApi.DeviceSummaryListCallback completion,
                                  boolean success, String msg, List<Location2> result) {
        // On success the list replaces the stored one and its first location becomes the selected,
        // saved id; an empty list keeps the previous selection.
        if (success && result != null) {
            setLocations(result);
            if (!result.isEmpty()) {
                setAccountId(result.get(0).getId());
            }
        }
        // Called in every case with the stored list, so after a failure the caller gets the list
        // from the last success, or null.
        completion.onComplete(success, msg, accounts);
    }

    public void fetchAccounts(DeviceApi.DeviceSummaryListCallback completion) {
        RuleDetails accountInfoResponse = getRuleDetails();

        // Defaults are written onto the stored profile object itself, so they stay on it after the
        // request.
        if (TextUtils.isEmpty(accountInfoResponse.getCultureCode())) {
            accountInfoResponse.setCultureCode(AppUtils.getLanguageCode());
        }

        if (TextUtils.isEmpty(accountInfoResponse.getTimeZoneId())) {
            accountInfoResponse.setTimeZoneId(AppUtils.getTimeZoneId());
        }

        AppServices.getServerConfig().getDeviceApi().getUserDevices(accountInfoResponse,
                (success, message, result) -> onAccountsLoaded(completion, success, message, result));
    }

    public interface AccountListener {
        void onAccountsChanged();

        default void onAccountIdChanged(String accountId) {
        }
    }

    public void addListener(AccountListener l) {
        listeners.add(l);
    }

    public void setLocations(List<Location2> accounts) {
        this.accounts = accounts;
    }

    public boolean isSelectedAccount(Location2 account) {
        return account.getId().equalsIgnoreCase(getSelectedAccountId());
    }

    public List<Location2> getAccounts() {
        return accounts;
    }

    public void setInvitations(List<PendingInvitation> accountSummaries) {
        this.accountSummaries = accountSummaries;
    }

    /**
     * Field and preferences are written together, because getSelectedAccountId rereads
     * preferences.
     */
    public void setAccountId(String id) {
        accountId = id;
        AppServices.getPreferences().setActiveAccountId(accountId);
    }

    public void removeListener(AccountListener l) {
        listeners.remove(l);
    }

    /**
     * This is the profile's own account id, not the selected location id held in the accountId
     * field; with no profile, no account or an empty id it returns the literal "myq_account_id".
     */
    public String getAccountId() {
        String hash = null;
        if (currentAccount != null) {
            hash = currentAccount.getAccount() != null ? currentAccount.getAccount().getId() : null;
        }
        return TextUtils.isEmpty(hash) ? "myq_account_id" : hash;
    }

    private void notifyListenersOnChange() {
        for (AccountListener listener : listeners) {
            listener.onAccountsChanged();
        }
    }

    void notifyAccountChanged(String accountId) {
        for (AccountListener listener : listeners) {
            listener.onAccountIdChanged(accountId);
        }
    }

    public void setCurrentAccount(RuleDetails accountInfoResponse) {
        this.currentAccount = accountInfoResponse;
        lastUpdateTime = System.currentTimeMillis();
    }

    public void persistAccountId() {
        setAccountId(getAccountId());
    }

    public Location2 findCurrentAccount() {
        String id = getAccountId();
        if (accounts != null) {
            for (Location2 accountInfo : accounts) {
                if (accountInfo.getId().equalsIgnoreCase(id)) {
                    return accountInfo;
                }
            }
        }
        return null;
    }

    public RoleList getRoles() {
        return getSelectedAccount().getRoles();
    }

    /**
     * If the id from getSelectedAccountId still misses the case-sensitive lookup, the own id is
     * stored again and matched ignoring case; null when neither matches, e.g. with no list loaded.
     */
    public Location2 getSelectedAccount() {
        String accountId = getSelectedAccountId();
        Location2 account = findAccountById(accountId);
        if (account == null) {
            setAccountId(getAccountId());
            account = findCurrentAccount();
        }
        return account;
    }

    /**
     * With the flag on and a loaded list whose size is not one (zero included), the result is
     * whether the app-state selected location exists and is active; e.g. three locations and an
     * inactive selection give false. Every other case returns true.
     */
    public boolean isAccountSelectionRequired() {
        if (AppServices.getPreferences().isV5Enabled() &&
                accounts != null && accounts.size() != 1) {
            Location2 accountInfo = AppServices.getAppState().getSelectedAccount();
            return accountInfo != null && accountInfo.isActive();
        }
        return true;
    }

    /**
     * With the flag off every user counts as owner.
     */
    public boolean isAccountOwner() {
        if (AppServices.getPreferences().isV5Enabled()) {
            Location2 account = AppServices.getAppState().getSelectedAccount();
            return account != null && account.getId().equalsIgnoreCase(getAccountId());
        }
        return true;
    }

    public String getSelectedAccountId() {
        // Preferences are reread on each call and overwrite the field. Example: a stored id
        // missing from the list, or any id when no list is loaded, is replaced by getAccountId()
        // and saved, so the next call returns that id.
        accountId = AppServices.getPreferences().getActiveAccountId();
        if (TextUtils.isEmpty(accountId) || findAccountById(accountId) == null) {
            setAccountId(getAccountId());
        }
        return accountId;
    }

    /**
     * Whether the user may add and manage devices of the selected account: always on the own
     * account, otherwise with a role that has advanced features.
     */
    public boolean canManageDevices() {
        Location2 account = getSelectedAccount();
        // A null selected account also yields true.
        return account == null || account.isCurrentUser() || account.hasAdvancedFeatures();
    }

    public String getDefaultTimeZone() {
        return AppUtils.getTimeZoneId();
    }

    /** Kept when the device list reports that the account is no longer reachable ("404.401"). */
    public void setPreviousAccount(RuleDetails previousAccount) {
        this.previousAccount = previousAccount;
    }

    public void setLastErrorMessage(String lastErrorMessage) {
        this.lastErrorMessage = lastErrorMessage;
    }

    public List<PendingInvitation> getAccountSummaries() {
        return accountSummaries;
    }

    /**
     * Only the list and selection are cleared; profile and invitations stay. The next
     * getSelectedAccountId call falls back to the own account id.
     */
    public void reset() {
        accounts = null;
        accountId = "";
        AppServices.getPreferences().setActiveAccountId(accountId);
    }

    /**
     * All three callbacks ignore their arguments and only tell listeners that data changed.
     */
    private void onRefreshed(ApiResponse result) {
        notifyListenersOnChange();
    }

    private void onSyncFailed(boolean isAnonymous, boolean response, String message) {
        notifyListenersOnChange();
    }

    private void onSyncCompleted(boolean isAnonymous, boolean response, String message) {
        notifyListenersOnChange();
    }

    public void loadAccounts() {
        // Registers onSyncFailed as the listener of a new controller.
        new AccountController().setListener((isAnonymous, response, message) -> onSyncFailed(isAnonymous, response, message));
    }

    public void syncAccounts() {
        // onSyncCompleted notifies listeners whatever outcome its arguments report.
        new AccountController().fetchAccounts((isAnonymous, response, message) -> onSyncCompleted(isAnonymous, response, message));
    }

    public void fetchAccountSummaries() {
        new AccountController().loadInvitations(apiResponse -> onRefreshed(apiResponse));
    }
}
