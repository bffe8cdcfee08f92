package com.veldetro.myq.device;

import android.content.Context;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.account.model.AccountDetails;
import com.veldetro.api.account.model.UserAccountList;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.network.RoleNames;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper class for {@link AccountDetails} with additional functionality.
 */
public class Location2 extends AccountDetails {

    private List<Device> devices;

    /**
     * Copies the summary fields and wraps its users as devices. A null summary gives an empty
     * Location2 whose device list stays null. Otherwise the list is never null, only possibly
     * empty.
     */
    public static Location2 fromSummary(AccountDetails summary) {
        Location2 location2 = new Location2();
        if (summary != null) {
            location2.setId(summary.getId());
            location2.setEmail(summary.getEmail());
            location2.setName(summary.getName());
            location2.setUserAllowance(summary.getUserAllowance());
            location2.setRoles(summary.getRoles());
            List<Device> devices = Device.fromDevices(summary.getUsers());
            location2.setDevices(devices);
        }
        return location2;
    }

    /**
     * Never returns null. A null or zero-count list yields an empty result, and each item maps to
     * one entry in order.
     */
    public static List<Location2> fromSummaries(UserAccountList summaries) {
        List<Location2> list = new ArrayList<>();
        if (summaries != null && summaries.getCount() > 0) {
            for (AccountDetails summary : summaries.getItems()) {
                list.add(Location2.fromSummary(summary));
            }
        }
        return list;
    }

    /**
     * Used for displaying the UI representation of this object.
     * @return String
     */
    public String getLabel(Context context) {
        // Builds "Name (Role)". The role stays the localized Role_Me text for the current user, or
        // when no member matches the rule email.
        Device device = getActiveDevice();
        String role = context.getString(R.string.Role_Me);
        if (device != null && !this.isCurrentUser()) {
            role = RoleNames.getRoleName(context, device.getPrimaryRole().getName());
        }
        return String.format("%s (%s)", this.getName(), role);
    }

    public void setDevices(List<Device> list) {
        this.devices = list;
    }

    /**
     * Returns whether this location is the current user, based on a comparison to the current logged in user.
     * @return boolean value - true if this is the current user
     */
    public boolean isCurrentUser() {
        // Case-insensitive comparison against the logged-in account id.
        return AppServices.getAppState().getAccountId().equalsIgnoreCase(getId());
    }

    public List<Device> getDevices() {
        return devices;
    }

    /**
     * Returns the member whose email matches the email of this location, or null.
     * @return
     */
    public Device getSelectedDevice() {
        // The first member whose email matches case-insensitively wins.
        if (this.devices != null) {
            for (Device device : this.devices) {
                if (device.getEmail().equalsIgnoreCase(this.getEmail())) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Returns the member whose email matches the email of the current rule details, or null.
     * @return
     */
    public Device getActiveDevice() {

        if (this.devices != null) {
            // Members are matched case-insensitively against the current rule email, and the first
            // match wins.
            RuleDetails rule = AppServices.getAppState().getRuleDetails();
            for (Device device : this.devices) {
                if (rule != null && device.getEmail().equalsIgnoreCase(rule.getEmail())) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Returns true when this location's email matches the current rule details,
     * or when the active member's primary role is marked primary, else false.
     *
     * @return boolean true if this location is active.
     */
    public boolean isActive() {
        RuleDetails rule = AppServices.getAppState().getRuleDetails();
        // This check is case-sensitive and needs both emails non-null. Otherwise it falls through
        // to the active member's primary role.
        if (this.getEmail() != null && rule != null && this.getEmail().equals(rule.getEmail())) {
            return true;
        }
        Device device = this.getActiveDevice();
        return (device != null && device.getPrimaryRole() != null && device.getPrimaryRole().isAdmin());
    }

    /**
     * Returns true when the active device supports advanced features, else false.
     * @return boolean true if advanced features are available, else false
     */
    public boolean hasAdvancedFeatures() {
        // Calls getActiveDevice once, so the member list is scanned once.
        Device device = this.getActiveDevice();
        return (device != null && device.getPrimaryRole().isFamily());
    }

    /**
     * Returns true when multiple devices are detected, else returns false.
     * @return
     */
    public boolean hasMultipleDevices() {
        List<Device> devices = this.getDevices();
        // Needs at least two entries, and a null list counts as none.
        return (devices != null && devices.size() > 1);
    }
}
