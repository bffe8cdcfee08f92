/*
 * Renders the security settings screen, where switches choose whether app launch, account viewing
 * and door opening need a login, and whether passcode or fingerprint is the login method.
 * onCreateView binds the rows and loads the three login flags, onResume runs refreshLoginViews to
 * sync the method switches and header, and onPause writes the switch states back through
 * saveSecuritySettings. The passcode and fingerprint handlers keep the two methods exclusive by
 * turning one off when the other is turned on, then save and refresh. When the security feature is
 * enabled, updateSwitchEnablement clears and locks the three login switches whenever neither
 * method is active.
 */
package com.veldetro.myq.features.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.SecurityFeature;
import com.veldetro.android.liftmaster.myq.AppPreferences;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.GoogleAnalyticsTracker;
import com.veldetro.myq.ui.BaseHeaderFragment;

import java.util.Objects;

public class AccountSecurityFragment extends BaseHeaderFragment {

    /**
     * Preferences object fetched once in onCreateView; the handlers read and write both it and the
     * result of AppServices.getPreferences(), then save.
     */
    private AppPreferences securitySettings;
    /**
     * Hosting activity, cast in onCreateView; used for strings, the alert dialog and starting the
     * passcode screen.
     */
    private SessionActivity        activity;
    /**
     * The launch, account and door switches map to login flags 0, 1 and 2, the order used by
     * saveSecuritySettings, logSettingChanges and onCreateView.
     */
    private CompoundButton         loginSwitch;
    private CompoundButton         accountSwitch;
    private CompoundButton         gdoSwitch;
    private CompoundButton         fingerprintSwitch;
    private CompoundButton         passcodeSwitch;
    private TextView               headerText;
    private TextView               fingerprintDetails;

    /**
     * Fingerprint switch listener. Turning it on needs a ready fingerprint helper; if the helper
     * is not ready, the preference and switch are forced off and an alert asks the user to enroll
     * a fingerprint. Otherwise passcode login is turned off so only one method stays active. Every
     * path saves the preferences and refreshes the views.
     */
    private void handleFingerprintToggle(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            if (!AppServices.getFingerprintHelper().isReady()) {
                AppServices.getPreferences().setFingerprintEnabled(false);
                // setChecked(false) fires this listener again with isChecked false, which only
                // disables fingerprint and saves once more.
                fingerprintSwitch.setChecked(false);
                activity.getDialogHelper().showAlert(R.string.fingerprint_enrolled_title, R.string.enroll_fingerprint, R.string.OK, null, new Object[0]);
            } else {
                securitySettings.setPasscodeEnabled(false);
                securitySettings.setFingerprintEnabled(true);
            }
        } else {
            AppServices.getPreferences().setFingerprintEnabled(false);
        }
        AppServices.getPreferences().save();
        refreshLoginViews();
    }

    /**
     * Does nothing unless the security feature is enabled. With neither passcode nor fingerprint
     * login active, all three login flags are cleared and saved, and their switches unchecked and
     * disabled; with either method active, the three switches are enabled again.
     */
    private void updateSwitchEnablement() {
        if (SecurityFeature.getInstance().isEnabled()) {
            boolean passcodeElsewhere   = securitySettings.hasPasscodeLogin();
            boolean fingerprintElsewhere = securitySettings.hasFingerprintLogin();
            boolean enableViews    = true;
            if (!passcodeElsewhere && !fingerprintElsewhere) {
                // Indices 0 to 2 are the launch, account and door flags, matching the three
                // switches unchecked below.
                for (int index = 0; index < 3; index++)
                    securitySettings.setLoginFlag(index, false);
                loginSwitch.setChecked(false);
                accountSwitch.setChecked(false);
                gdoSwitch.setChecked(false);
                securitySettings.save();
                enableViews = false;
            }

            loginSwitch.setEnabled(enableViews);
            accountSwitch.setEnabled(enableViews);
            gdoSwitch.setEnabled(enableViews);
        }
    }

    /**
     * Called from onPause. Change events are logged first because logSettingChanges compares the
     * switches with the stored flags; after the writes below they would match and no change would
     * be logged.
     */
    private void saveSecuritySettings() {
        logSettingChanges();

        AppServices.getPreferences().setLoginFlag(0, loginSwitch.isChecked());
        AppServices.getPreferences().setLoginFlag(1, accountSwitch.isChecked());
        AppServices.getPreferences().setLoginFlag(2, gdoSwitch.isChecked());
        // Skip-login-on-launch is the inverse of the launch switch: with that switch unchecked,
        // the flag is set to true.
        AppServices.getPreferences().setSkipLoginOnLaunch(!loginSwitch.isChecked());
        AppServices.getPreferences().setFingerprintEnabled(fingerprintSwitch.isChecked());
        AppServices.getPreferences().save();

    }

    /**
     * Sends one analytics event for each switch whose checked state differs from the stored value,
     * named for the new state; for example, the login switch checked while flag 0 is false sends
     * security_auto_login_enabled. Unchanged switches send nothing.
     */
    private void logSettingChanges() {
        boolean[] currentSettings = AppServices.getPreferences().getLoginFlags();

        if (loginSwitch.isChecked() != currentSettings[0]) {
            GoogleAnalyticsTracker.getInstance().trackEvent(loginSwitch.isChecked() ? "security_auto_login_enabled" :
                    "security_auto_login_disabled", null);
        }

        if (accountSwitch.isChecked() != currentSettings[1]) {
            GoogleAnalyticsTracker.getInstance().trackEvent(accountSwitch.isChecked() ? "security_account_view_access_enabled" :
                    "security_account_view_access_disabled", null);
        }

       if (gdoSwitch.isChecked() != currentSettings[2]) {
            GoogleAnalyticsTracker.getInstance().trackEvent(gdoSwitch.isChecked() ? "security_opening_doors_credentials_enabled" :
                    "security_opening_doors_credentials_disabled", null);
       }

        if (passcodeSwitch.isChecked() != securitySettings.hasPasscodeLogin()) {
            GoogleAnalyticsTracker.getInstance().trackEvent(passcodeSwitch.isChecked() ? "security_passcode_login_enabled" :
                    "security_passcode_login_disabled", null);
        }

        if (fingerprintSwitch.isChecked() != securitySettings.hasFingerprintLogin()) {
            GoogleAnalyticsTracker.getInstance().trackEvent(fingerprintSwitch.isChecked() ? "security_account_view_fingerprint_enabled" :
                    "security_account_view_fingerprint_disabled", null);
        }

    }

    /**
     * Brings the method switches and header in line with the stored preferences. If the
     * fingerprint helper is not ready, fingerprint login is disabled and a not-enrolled note is
     * shown, so the fingerprint switch below reads false. The header names passcode first, then
     * fingerprint, then email: with both passcode and fingerprint stored, passcode is shown. It
     * ends by re-evaluating which login switches may be used.
     */
    private void refreshLoginViews() {
        if (!AppServices.getFingerprintHelper().isReady()) {
            AppServices.getPreferences().setFingerprintEnabled(false);
            fingerprintDetails.setText(R.string.fingerprint_not_enrolled);
            fingerprintDetails.setVisibility(View.VISIBLE);
        } else {
            fingerprintDetails.setVisibility(View.GONE);
        }

        // setChecked fires the toggle listeners whenever the state changes, so these two lines can
        // run handleFingerprintToggle or handlePasscodeToggle, which save and call back into this
        // method.
        fingerprintSwitch.setChecked(AppServices.getPreferences().hasFingerprintLogin());
        passcodeSwitch.setChecked(securitySettings.hasPasscodeLogin());
        if (securitySettings.hasPasscodeLogin()) {
            String passcodeText = activity.getString(R.string.PasscodeLoginMethod);
            headerText.setText(activity.getString(R.string.LoginHeader, passcodeText));
        } else if (securitySettings.hasFingerprintLogin()) {
            String fingerprintText = activity.getString(R.string.Fingerprint);
            headerText.setText(activity.getString(R.string.LoginHeader, fingerprintText));
        } else {
            String emailText = activity.getString(R.string.EmailLoginMethod);
            headerText.setText(activity.getString(R.string.LoginHeader, emailText));
        }

        updateSwitchEnablement();
    }

    /**
     * Opens UserAccountActivity with an extra requesting the manage_passcode screen, sliding in
     * from the right.
     */
    private void openPasscodeSettings() {
        Intent accountSettings = new Intent(activity, UserAccountActivity.class);
        accountSettings.putExtra("requested_fragment", "manage_passcode");

        startActivity(accountSettings);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Passcode switch listener. Turning it on with no stored passcode (null) opens the passcode
     * screen instead of enabling it, and the switch is then reset from the stored state by
     * refreshLoginViews and again by onResume on return. With a stored passcode, fingerprint is
     * turned off so the methods stay exclusive.
     */
    private void handlePasscodeToggle(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            if (securitySettings.getPasscode() == null) {
                openPasscodeSettings();
            } else {
                securitySettings.setPasscodeEnabled(true);
                securitySettings.setFingerprintEnabled(false);
                updateSwitchEnablement();
            }
        } else {
            AppServices.getPreferences().setPasscodeEnabled(false);
        }

        AppServices.getPreferences().save();
        refreshLoginViews();
    }

    /**
     * Tapping the row opens passcode management only while passcode login is active.
     */
    private void onPasscodeRowClicked(View v) {
        if (securitySettings.hasPasscodeLogin()) {
            openPasscodeSettings();
        }
    }

    /**
     * Runs after onCreateView and on return from the passcode screen, so the switches reflect
     * changes made there.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshLoginViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        addCustomLayout(R.layout.security_settings);

        // requireNonNull throws if the fragment is not attached, and the cast requires a
        // SessionActivity host.
        activity = (SessionActivity) getActivity();
        Objects.requireNonNull(activity).setTitle(R.string.Security);
        securitySettings = AppServices.getPreferences();
        headerText = Objects.requireNonNull(view).findViewById(R.id.security_title);

        View loginView = view.findViewById(R.id.security_launching_login);
        TextView titleView = loginView.findViewById(R.id.item_title);
        titleView.setText(activity.getString(R.string.AppLogin));

        TextView details = loginView.findViewById(R.id.item_details);
        details.setText(activity.getString(R.string.LoginDisclaimer));
        details.setVisibility(View.VISIBLE);
        loginSwitch = loginView.findViewById(R.id.switch_button);

        View accountView = view.findViewById(R.id.security_account);
        titleView = accountView.findViewById(R.id.item_title);
        titleView.setText(activity.getString(R.string.AcctLogin));
        accountSwitch = accountView.findViewById(R.id.switch_button);

        View gdoView = view.findViewById(R.id.security_open_gdo);
        titleView = gdoView.findViewById(R.id.item_title);
        titleView.setText(activity.getString(R.string.GDOLogin));
        gdoSwitch = gdoView.findViewById(R.id.switch_button);

        View passcode = view.findViewById(R.id.security_passcode);
        passcode.setOnClickListener((View v) -> onPasscodeRowClicked(v));

        titleView = passcode.findViewById(R.id.item_title);
        titleView.setText(activity.getString(R.string.PasscodeTitle));
        passcodeSwitch = passcode.findViewById(R.id.switch_button);
        passcodeSwitch.setOnCheckedChangeListener((CompoundButton button, boolean isChecked) -> handlePasscodeToggle(button, isChecked));

        View fingerprint = view.findViewById(R.id.security_fingerprint);
        titleView = fingerprint.findViewById(R.id.item_title);
        titleView.setText(activity.getString(R.string.Fingerprint));
        fingerprintDetails = fingerprint.findViewById(R.id.item_details);

        // Hide the fingerprint row when the device has no fingerprint hardware
        if (!AppServices.getFingerprintHelper().isHardwareDetected()) {
            fingerprint.setVisibility(View.GONE);
            // Forcing the preference off keeps a hidden row from leaving fingerprint login active.
            AppServices.getPreferences().setFingerprintEnabled(false);
        }

        fingerprintSwitch = fingerprint.findViewById(R.id.switch_button);
        // The fingerprint switch's checked state is first set later, in refreshLoginViews from
        // onResume, after this listener is attached.
        fingerprintSwitch.setOnCheckedChangeListener((CompoundButton button, boolean isChecked) -> handleFingerprintToggle(button, isChecked));

        // Only the three login switches are set here; they have no listeners, so nothing is saved
        // until onPause.
        boolean[] currentSettings = AppServices.getPreferences().getLoginFlags();
        loginSwitch.setChecked(currentSettings[0]);
        accountSwitch.setChecked(currentSettings[1]);
        gdoSwitch.setChecked(currentSettings[2]);

        GoogleAnalyticsTracker.getInstance().trackEvent("security_view_load", null);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Persists on every pause, including when the passcode screen is opened.
        saveSecuritySettings();
    }
}
