package com.veldetro.myq.features.alerts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Alert;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.features.alerts.options.AlertTypeListFragment;
import com.veldetro.myq.features.alerts.options.ChooseNestStructureFragment;
import com.veldetro.myq.features.analytics.AnalyticsTimer;
import com.veldetro.myq.features.analytics.GoogleAnalyticsTracker;
import com.veldetro.myq.network.DialogHelper;

/**
 * Activity that holds the rule list and rule editor fragments for the
 * alerts (rules) feature.
 */
public class RulesActivity extends SessionActivity {
    /**
     * Stays null until isGpsDisabled() assigns it. With a null listener, OK on the save-failure
     * dialog only closes the dialog.
     */
    private DialogInterface.OnClickListener okListener;

    /**
     * Called when a newly created rule has been synced; returns to the alerts list.
     */
    private void onRuleLoaded(ApiResponse response, Alert alertRule) {
        // Returns to the list whether or not the sync succeeded. Neither argument is read.
        returnToAlerts();
    }

    /**
     * Callback invoked after a rule update request completes.
     */
    private void onRuleUpdated(ApiResponse response, Alert alertRuleDetail) {
        AnalyticsTimer.Outcome ruleResult;
        if (response.isSuccess()) {
            // The screen is left only through saveRule, so when online it waits for the sync
            // callback.
            saveRule(alertRuleDetail);
            ruleResult = AnalyticsTimer.Outcome.SUCCESS;
        } else {
            showSaveError();
            ruleResult = AnalyticsTimer.Outcome.FAILURE;
        }
        // Passes false where onRuleCreated passes true, so update and create outcomes carry
        // different flags under the same RULE event type.
        AnalyticsTimer.logOutcome(false, ruleResult, AnalyticsTimer.EventType.RULE);
    }

    /**
     * Opens the Nest Smartnest rule editor for an existing rule.
     *
     * @param isNewRule true to set the fragment as the content, false to push it
     * @param rule the rule to edit
     */
    private void openSmartnestRuleEditor(boolean isNewRule, Alert rule) {
        // Create a new rule edit fragment and notify it that we are editing
        // an existing rule.
        ChooseNestStructureFragment fragment = new ChooseNestStructureFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_ALERT", rule);
        // The rule must be non-null here. It is dereferenced with no null check, unlike in
        // openRuleEditor.
        bundle.putSerializable("KEY_DEVICE", rule.getLabel());
        // Always false, even when isNewRule is true. isNewRule only chooses set versus push below.
        bundle.putBoolean("KEY_NEWALERT", false);

        fragment.setArguments(bundle);

        // The only call, from onCreate, passes true, so the fragment replaces the content instead
        // of being pushed.
        if (isNewRule) {
            setContentFragment(fragment, ChooseNestStructureFragment.TAG);
        } else {
            pushFragment(fragment, ChooseNestStructureFragment.TAG);
        }
    }

    /**
     * Callback invoked after a new rule creation request completes.
     */
    private void onRuleCreated(ApiResponse response, Alert alertRuleDetail) {
        AnalyticsTimer.Outcome ruleResult;
        if (response.isSuccess()) {
            saveRule(alertRuleDetail);
            ruleResult = AnalyticsTimer.Outcome.SUCCESS;
        } else {
            showSaveError();
            ruleResult = AnalyticsTimer.Outcome.FAILURE;
        }
        AnalyticsTimer.logOutcome(true, ruleResult, AnalyticsTimer.EventType.RULE);
    }

    /**
     * Syncs a saved rule with the server unless in offline mode, then
     * returns to the alerts list.
     */
    private void saveRule(Alert alertRuleDetail) {
        // With v5 the saved rule already carries its enabled flag, so the list is shown at once.
        if (!AppServices.getPreferences().isV5Enabled()) {
            RulesActivity listenerContext = this;
            AppServices.getServerConfig().setRuleEnabled(alertRuleDetail, (response, alertRule) -> listenerContext.onRuleLoaded(response, alertRule));
        } else {
            returnToAlerts();
        }
    }

    /**
     * Places the default rules list as the active content.
     */
    private void showLoginScreen() {
        setContentFragment(new AlertsListFragment(), "fragment_rules_list");
    }

    private static void onDialogDismissed(DialogInterface dialog, int which) {
        AnalyticsTimer.markRuleStart();
    }

    /**
     * Displays the device chooser.
     */
    private void onDeviceMismatch() {
        setContentFragment(new ChooseDeviceFragment(), "fragment_device_list");
    }

    /**
     * Marks the active rule editor as inactive and returns to the alerts list,
     * either by popping the back stack or by finishing this activity.
     */
    private void returnToAlerts() {
        // The editor is marked inactive before navigating away. This is skipped when some other
        // fragment is the content.
        if (getContentFragment() instanceof RuleEditFragment) {
            RuleEditFragment editor = (RuleEditFragment) getContentFragment();
            editor.setActive(false);
        }

        DialogHelper.getInstance().dismiss();

        // Without the alertscreen_list feature, the whole activity finishes instead.
        if (AppServices.getPreferences().isFeatureEnabled("alertscreen_list")) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /**
     * Shows an error dialog to the user when a rule save or sync operation fails.
     */
    private void showSaveError() {
        // Whatever DialogHelper is showing is dismissed before the error dialog appears.
        DialogHelper.getInstance().dismiss();

        final Object currentContentFragment = getContentFragment();
        // Only a RuleEditFragment shown as the current content has its saving state reset.
        if (currentContentFragment instanceof RuleEditFragment) {
            final RuleEditFragment editor = (RuleEditFragment) currentContentFragment;
            editor.setSaving(false);
        }

        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.SaveRuleFailed);
        dialog.setMessage(R.string.SaveRuleFailedDetail);
        dialog.setNeutralButton(R.string.OK, okListener);
        dialog.show();
    }

    /**
     * Builds a new rule for the given device.
     *
     * @param device the device to create the rule for
     * @return a new rule instance configured for the device
     */
    public Alert buildRule(Device2 device) {
        return new Alert(device);
    }

    /**
     * Persists a new rule to the server, delivering the result to
     * {@link #onRuleCreated}.
     */
    public void persistRule(Alert rule) {
        RulesActivity listener = this;
        AppServices.getServerConfig().createRule(rule, (response, alertRuleDetail) -> listener.onRuleCreated(response, alertRuleDetail));
    }

    /**
     * Opens the rule editor for a rule.
     *
     * @param isNewRule true to set the fragment as the content, false to push it
     * @param rule the rule to edit
     */
    public void openRuleEditor(boolean isNewRule, Alert rule) {
        // A null rule opens nothing and throws nothing. onCreate can pass an absent "rule" extra
        // here.
        if (rule != null) {
            final Alert finalRule = rule;

            final RuleEditFragment ruleFragment = new RuleEditFragment();
            final Bundle ruleFragmentorArguments = new Bundle();
            ruleFragmentorArguments.putSerializable("KEY_RULE", finalRule);
            // Stores the negation of isNewRule. For example, openRuleEditor(false, r) from the
            // list menu stores true, and the onCreate path (true) stores false.
            ruleFragmentorArguments.putBoolean("is_new_rule", !isNewRule);
            ruleFragment.setArguments(ruleFragmentorArguments);

            if (isNewRule) {
                setContentFragment(ruleFragment, "fragment_rule_edit");
            } else {
                pushFragment(ruleFragment, "fragment_rule_edit");
            }
        }
    }

    /**
     * Pushes an update for an existing rule to the server, delivering the
     * result to {@link #onRuleUpdated}.
     */
    public void updateRule(Alert rule) {
        RulesActivity listener = this;
        AppServices.getServerConfig().updateRule(rule, (response, alertRuleDetail) -> listener.onRuleUpdated(response, alertRuleDetail));
    }

    /**
     * Opens the alert type chooser for a specific device.
     *
     * @param deviceSerial serial number of the target device
     */
    public void openDeviceAlerts(String deviceSerial) {
        final AlertTypeListFragment alertListFrag = new AlertTypeListFragment();
        final Bundle alertListObjectBundle = new Bundle();
        // Fixed to false for this entry point, and the list is always pushed.
        alertListObjectBundle.putBoolean("is_new_rule", false);
        alertListObjectBundle.putString("KEY_DEVICE", deviceSerial);
        alertListFrag.setArguments(alertListObjectBundle);
        pushFragment(alertListFrag, AlertTypeListFragment.TAG);
    }

    /**
     * Opens the Nest Smartnest rule editor for a new rule.
     *
     * @param deviceSerial serial number of the target device
     */
    public void openNewRule(String deviceSerial) {
        // Create a new rule edit fragment and notify it that we are creating
        // a new rule.
        final ChooseNestStructureFragment smartnestRuleFragment = new ChooseNestStructureFragment();
        final Bundle ruleFragmentorArguments = new Bundle();
        // Only the serial is passed, with KEY_NEWALERT set to true. openSmartnestRuleEditor also
        // passes KEY_ALERT, with false.
        ruleFragmentorArguments.putString("KEY_DEVICE", deviceSerial);
        ruleFragmentorArguments.putBoolean("KEY_NEWALERT", true);
        smartnestRuleFragment.setArguments(ruleFragmentorArguments);

        pushFragment(smartnestRuleFragment, ChooseNestStructureFragment.TAG);
    }

    /**
     * Installs the listener for the save failure dialog and starts the rule timer.
     */
    public void isGpsDisabled() {
        // Must run before a save can fail, otherwise showSaveError's OK button gets a null
        // listener. Pressing OK restarts the rule timer through onDialogDismissed.
        okListener = (dialog, which) -> onDialogDismissed(dialog, which);
        AnalyticsTimer.markRuleStart();
    }

    /**
     * Returns whether the session manager holds a non-empty token.
     */
    public boolean scheduleRefresh() {
        // getToken() must not return null, and an empty string counts as no token.
        return !AppServices.getServerConfig().getSecurityToken().isEmpty();
    }

    @Override
    public void onBackPressed() {
        final String activeContentTag = getContentTag();
        // A rule editor with unsaved changes takes Back and asks first. Everything else gets the
        // default handling.
        if (activeContentTag.equals("fragment_rule_edit")) {
            // The cast relies on "fragment_rule_edit" only ever tagging a RuleEditFragment, as
            // openRuleEditor does.
            final RuleEditFragment ruleFragment = (RuleEditFragment) getContentFragment();
            if (ruleFragment.isActive()) {
                ruleFragment.confirmDiscard();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final String fragmentFromIntent = getIntent().getStringExtra("requested_fragment");
        // Extras are matched ignoring case. An absent extra falls through to the feature-based
        // default screen.
        if (fragmentFromIntent != null && fragmentFromIntent.equalsIgnoreCase("fragment_rules_list")) {
            RulesListFragment rulesFrag = null;
            // alertscreen_split takes precedence when both features are enabled.
            if (AppServices.getPreferences().isFeatureEnabled("alertscreen_split")) {
                rulesFrag = RulesListFragment.newInstanceForDevice(getIntent().getStringExtra("devicetolookfor"));
            } else if (AppServices.getPreferences().isFeatureEnabled("alertscreen_list")) {
                rulesFrag = RulesListFragment.newInstance((AlertDevice) getIntent().getSerializableExtra("devicetoshow"));
            } else {
                // With neither feature, the plain alerts list is shown. The return skips setting
                // the still-null rulesFrag.
                showLoginScreen();
                return;
            }
            setContentFragment(rulesFrag, "fragment_rules_list");
        } else if (fragmentFromIntent != null && fragmentFromIntent.equalsIgnoreCase("fragment_device_list")) {
            onDeviceMismatch();
        } else if (fragmentFromIntent != null && fragmentFromIntent.equalsIgnoreCase("when_enabled")) {
            WhenEnabledAlertFragment pagerFrag = WhenEnabledAlertFragment.newInstance((Alert) getIntent().getSerializableExtra("alert"));
            setContentFragment(pagerFrag, "when_enabled");
            GoogleAnalyticsTracker.getInstance().trackEvent("time fenced part of custom alert screen visited", null);
        } else if (fragmentFromIntent != null && fragmentFromIntent.equalsIgnoreCase("fragment_rule_edit")) {
            // An absent "rule" extra leaves the activity without content, because openRuleEditor
            // ignores null.
            openRuleEditor(true, (Alert) getIntent().getSerializableExtra("rule"));
        } else if (fragmentFromIntent != null && fragmentFromIntent.equalsIgnoreCase("fragment_rule_edit_smartnest")) {
            // Unlike the plain editor path, this one requires the "rule" extra to be present.
            openSmartnestRuleEditor(true, (Alert) getIntent().getSerializableExtra("rule"));
        } else if (AppServices.isInitialized()) {
            if (AppServices.getPreferences().isFeatureEnabled("alertscreen_split")) {
                setContentFragment(new AlertsSplitFragment(), "rules_activitysplit_main");
                GoogleAnalyticsTracker.getInstance().trackEvent("Alert screen split visited", null);
            } else if (AppServices.getPreferences().isFeatureEnabled("alertscreen_list")) {
                setContentFragment(new AlertDeviceListFragment(), "rules_activitylist_main");
                GoogleAnalyticsTracker.getInstance().trackEvent("Alert screen list visited", null);
            } else {
                showLoginScreen();
            }
        } else {
            finish();
        }
    }
}
