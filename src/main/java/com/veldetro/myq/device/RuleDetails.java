package com.veldetro.myq.device;

import com.veldetro.api.model.UserProfile;

/**
 * UserProfile that records whether the mailing list opt-in was changed and exposes
 * the fields of its nested objects.
 */

public class RuleDetails extends UserProfile {

    /**
     * Set only by setMailingListOptIn and never cleared in this class.
     */
    private boolean dirty;

    public RuleDetails() {

        this.dirty = false;
    }

    /**
     * A null profile gives an empty RuleDetails. The nested address, account and time zone
     * settings objects are passed to the setters as they are.
     */
    public static RuleDetails fromBase(UserProfile ua) {
        RuleDetails userProfile = new RuleDetails();
        if (ua != null) {
            // This goes through the override, so every profile built from a non-null source starts
            // with isDirty() true.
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
            userProfile.setTimeZoneSettings(ua.getTimeZoneSettings());
            userProfile.setAccount(ua.getAccount());
            userProfile.setAddress(ua.getAddress());
        }
        return userProfile;
    }

    /**
     * This and the accessors below delegate to nested objects, so the address, account or time
     * zone settings they use must already be set.
     */
    public void setDeviceName(String deviceName) {
        getAddress().setDeviceName(deviceName);
    }

    @Override
    public void setMailingListOptIn(boolean isMailingListOptIn) {
        this.dirty = true;
        super.setMailingListOptIn(isMailingListOptIn);
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public String getDeviceId() { return getAddress().getDeviceId(); }

    public void setDescription(String description) { getAddress().setDescription(description); }

    public void setActive(boolean isActive) { getTimeZoneSettings().setActive(isActive); }

    public String getName() { return getAddress().getName(); }

    public void setImageUrl(String url) { getAddress().setImageUrl(url); }

    public void setNotified(boolean isNotified) { getAddress().getState().setNotified(isNotified); }

    public String getLabel() { return getAddress().getLabel(); }

    public void setLabel(String label) {  getAddress().setLabel(label); }

    public String getStatus() { return getAddress().getStatus(); }

    public void setStatus(String status) { getAddress().setStatus(status); }

    public String getKind() { return getAddress().getKind(); }

    public void setKind(String kind) { getAccount().setKind(kind); }

    public String getUpdated() { return getAccount().getUpdated(); }

    public void setSubtitle(String subtitle) { getAddress().getState().setSubtitle(subtitle); }

    public void setExtra(String extra) { getAddress().getState().setExtra(extra); }

    public boolean isExtra() { return getAddress().getState().isExtra(); }

    public String getStateName() { return getAddress().getState().getName(); }

    public void setStateName(String sn) { getTimeZoneSettings().setName(sn); }

    public String getTimeZone2() { return getTimeZoneSettings().getName(); }

    public void setTimeZone(String timeZone) { getAddress().setTimeZone(timeZone); }

    public String getAction() { return getAddress().getState().getAction(); }

    public String getRuleName() { return getAccount().getRuleName(); }

    public String getSchedule() { return getAddress().getSchedule(); }
}
