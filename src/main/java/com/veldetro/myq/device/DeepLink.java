/*
 * Captures the query parameters, host and encoded path of an incoming link so later checks can
 * tell what kind of link it was. parse fills the fields, the has methods test pairs of parameters
 * for presence, and the is methods test the path for substrings.
 */
package com.veldetro.myq.device;

import android.net.Uri;
import android.text.TextUtils;

public class DeepLink {

    private String email;
    private String confirmationCode;
    private String myqRegCode;
    private String invitationId;
    private String from;
    private String host;
    private String path;
    private boolean loaded;

    private Uri uri;

    public DeepLink() {
        this.loaded = false;
    }

    public String getEmail() {
        return this.email;
    }

    public void parse(Uri deeplinkData) {
        Uri data = deeplinkData;
        // Only a non-null hierarchical Uri is read; other input leaves the fields unchanged, so
        // before any successful parse every getter returns null and every check returns false.
        if (data != null && data.isHierarchical()) {
            this.email = data.getQueryParameter("email");
            this.myqRegCode = data.getQueryParameter("myqregcode");
            this.invitationId = data.getQueryParameter("invitationId");
            this.from = data.getQueryParameter("from");
            this.confirmationCode = data.getQueryParameter("confirmationCode");
            this.host = data.getHost();
            // The path stays percent-encoded, so the substring checks below match the encoded
            // form.
            this.path = data.getEncodedPath();
            this.uri = data;
        }
    }

    public String getMyqRegCode() {
        return this.myqRegCode;
    }

    public String getInvitationId() {
        return this.invitationId;
    }

    public String getConfirmationCode() {
        return this.confirmationCode;
    }

    /**
     * TextUtils.isEmpty treats null and an empty string alike, so a missing or empty parameter
     * both give false.
     */
    public boolean hasEmailAndRegCode() {
        return (!TextUtils.isEmpty(this.email) && !TextUtils.isEmpty(this.myqRegCode));
    }

    /**
     * The path checks are substring tests and overlap: isPartnerLink is true for every path that
     * any narrower check accepts.
     */
    public boolean isAmazonPartner() {
        if (this.path != null) {
            return this.path.contains("/partners/amazon");
        }
        return false;
    }

    public boolean isPartnerLink() {
        if (this.path != null) {
            return this.path.contains("/partners/");
        }
        return false;
    }

    public boolean isOpenDeviceLink() {
        if (this.path != null) {
            return this.path.contains("/partners/openDeviceByID");
        }
        return false;
    }

    public boolean isDeviceSetupLink() {
        if (this.path != null) {
            return this.path.contains("/partners/deviceSetup");
        }
        return false;
    }

    public boolean isDeviceSettingsLink() {
        if (this.path != null) {
            return this.path.contains("/partners/deviceSettings");
        }
        return false;
    }

    public boolean isCompatibilityLink() {
        if (this.path != null) {
            return this.path.contains("/partners/compatibility");
        }
        return false;
    }

    public boolean hasInvitation() {
        return (!TextUtils.isEmpty(this.email) && !TextUtils.isEmpty(this.invitationId));
    }

    public boolean hasConfirmation() {
        return (!TextUtils.isEmpty(this.email) && !TextUtils.isEmpty(this.confirmationCode));
    }

    public Uri getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }

    /**
     * Empty strings make every has and is check return false, like null does; uri and host are
     * kept, so getUri still returns the last parsed link.
     */
    public void clear() {
        this.email = "";
        this.myqRegCode = "";
        this.invitationId = "";
        this.from = "";
        this.confirmationCode = "";
        this.path = "";
    }
}
