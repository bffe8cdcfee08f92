/*
 * Adapts a HouseholdMember into this subclass by copying its seven fields, adds a local nickname,
 * and answers questions about invitation expiry and whether the member's email matches an account
 * held in the app state. fromDevices turns a MemberList into a list, which Location2.fromSummary
 * stores as a location's members.
 */
package com.veldetro.myq.device;

import android.content.Context;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.account.model.HouseholdMember;
import com.veldetro.api.account.model.MemberList;
import com.veldetro.myq.network.ExpirationUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper class for {@link HouseholdMember} with additional functionality.
 */
public class Device extends HouseholdMember implements Serializable {

    public Device() {
    }

    private Device(HouseholdMember instance) {
        this.setId(instance.getId());
        this.setEmail(instance.getEmail());
        this.setFirstName(instance.getFirstName());
        this.setLastName(instance.getLastName());
        this.setInvitation(instance.getInvitation());
        this.setRoles(instance.getRoles());
        this.setRelationship(instance.getRelationship());
    }

    public static Device fromDevice(HouseholdMember instance) {
        return new Device(instance);
    }

    /**
     * A null list or a count of zero gives an empty list, never null.
     */
    public static List<Device> fromDevices(MemberList devices) {
        List<Device> list = new ArrayList<>();
        if (devices != null && devices.getCount() > 0) {
            for (HouseholdMember device : devices.getItems()) {
                list.add(fromDevice(device));
            }
        }
        return list;
    }

    public String getLabel(Context context) {
        return ExpirationUtils.getExpiryText(context, this.getInvitationExpiry());
    }

    /**
     * Returns ExpirationUtils.isExpired for the invitation expiry, the same value getLabel turns
     * into text.
     */
    public boolean isSupported() {
        return ExpirationUtils.isExpired(this.getInvitationExpiry());
    }

    /**
     * Compares emails ignoring case against the selected account; isDefault does the same against
     * findCurrentAccount, so the two results can differ, and a null account makes either false.
     */
    public boolean isActiveLocation() {
        Location2 location = AppServices.getAppState().getSelectedAccount();
        return (location != null && this.getEmail().equalsIgnoreCase(location.getEmail()));
    }

    /** Display name shown instead of the full name when set; the member JSON does not carry one. */
    private String nickname;

    public boolean hasNickname() { return nickname != null && !nickname.isEmpty(); }

    public String getNickname() { return nickname; }

    public void setNickname(String nickname) { this.nickname = nickname; }

    public boolean isDefault() {
        Location2 location = AppServices.getAppState().findCurrentAccount();
        return (location != null && this.getEmail().equalsIgnoreCase(location.getEmail()));
    }
}
