package com.veldetro.myq.features.alerts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.client.RuleSceneApi.RuleCallback;
import com.veldetro.api.client.RuleSceneApi.RulesCallback;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.myq.adapter.RuleListAdapter;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Alert;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.network.NetworkHelper;
import com.veldetro.myq.ui.BaseHeaderFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RulesListFragment} shows the list of alert rules for a single
 * device. It is shown in the alert rules split-screen or list setup and will
 * initiate rule editing when a rule is clicked.
 */
public class RulesListFragment extends BaseHeaderFragment {
    /**
     * Set in a(LayoutInflater, ...) from the host, and null before that.
     */
    private RulesActivity activity;
    /**
     * Only one of deviceFilter and lookupDevice is set, chosen by the same feature flags that
     * filterRules checks.
     */
    private AlertDevice deviceFilter;
    private String lookupDevice;
    /**
     * Counts detail-fetch callbacks since the last filterRules call, whether or not each one
     * succeeded.
     */
    private int pendingCount;
    private ArrayList<Alert> filteredRules;
    private ListView listView;
    private View emptyView;

    /**
     * Called when the user selects a rule item in the list.
     * The selected rule is opened in the rule editor.
     */
    private void onRuleItemClick(AdapterView<?> parent, View view,
                                 int position, long id) {

        // Ignore the first row and heading rows
        if (position == 0 || view.getTag() == RuleListAdapter.HEADING_TAG)
            return;

        // Editing opens a new RulesActivity with "fragment_rule_edit", which its onCreate routes
        // to openRuleEditor(true, rule).
        final Intent alertIntent = new Intent(activity, RulesActivity.class);
        alertIntent.putExtra("requested_fragment", "fragment_rule_edit");
        alertIntent.putExtra("rule", (Alert) parent.getAdapter().getItem(position));
        startActivity(alertIntent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Callback invoked when fetching the details for a rule completes.
     * Populates the list once enough rules have been fetched.
     */
    private void onRuleFetched(ApiResponse response, Alert alertRuleDetail) {
        pendingCount++;
        // Details are fetched only for filteredRules, so the list is populated once every kept
        // rule's callback has arrived.
        if (pendingCount >= filteredRules.size()) {
            populateList();
        }
    }

    /**
     * Callback invoked when the rules list has been fetched from the server.
     * Passes the full list to {@link #filterRules} to narrow by device if needed.
     */
    private void onRulesFetched(ApiResponse response, ArrayList<Alert> alerts) {
        filterRules(alerts);
    }

    /**
     * Callback invoked when the session manager refresh completes.
     * Re-fetches the rules list from the server if it succeeded.
     */
    private void onAlertsSaved(ApiResponse response, List<?> alerts) {
        // On failure the rules are not fetched and the list is left as it was; the progress bar
        // is hidden and an error is shown.
        if (response.isSuccess()) {
            refreshRules();
        } else {
            View v = getView();
            if (v != null) {
                ((ProgressBar) v.findViewById(R.id.Rules_List_Fragment_ProgressBar)).setVisibility(View.GONE);
                activity.getDialogHelper().showMessage(R.string.NoNetworkError);
            }
        }
    }

    /**
     * Fetches the full details for a single rule. The result is tracked via
     * {@link #pendingCount}.
     *
     * @param alertRuleObject the rule whose details to fetch
     */
    private void fetchRuleDetails(Alert alertRuleObject) {
        RulesListFragment listenerContext = this;
        AppServices.getServerConfig().getRuleEnabled(alertRuleObject, (response, alertRuleDetail) -> listenerContext.onRuleFetched(response, alertRuleDetail));
    }

    /**
     * Deletes the given rule from the server.
     *
     * @param alertRuleObject the alert rule to be removed
     */
    private void deleteRule(Alert alertRuleObject, DialogInterface dialogInterface, int i) {
        final NetworkHelper networkHelper = NetworkHelper.getInstance();
        final boolean hasNetwork = networkHelper.ensureNetworkConnected(activity, true);
        if (hasNetwork) {
            RulesListFragment listenerContext = this;
            AppServices.getServerConfig().deleteRule(alertRuleObject, (RuleCallback) (response, alertRule) -> listenerContext.onRuleDeletedSync(response, alertRule));
        }
    }

    /**
     * Filters the rules list so that only rules relevant to the currently
     * selected device are kept. Non-default rules of visible devices
     * matching the selection are kept.
     */
    private void filterRules(ArrayList<Alert> alerts) {
        // Rebuilt from scratch on each fetch. With neither feature enabled it stays empty.
        filteredRules = new ArrayList<Alert>();
        if (AppServices.getPreferences().isFeatureEnabled("alertscreen_split")) {
            for (final Alert alertRule : alerts) {
                final Device2 ruleDevice = Device2.findDevice(alertRule.getLabel());
                // Rules whose serial resolves to no device are dropped. In the split layout the
                // device type is compared with lookupDevice, ignoring case.
                final boolean matchesDevice = ruleDevice != null
                        && ruleDevice.getDeviceType().equalsIgnoreCase(lookupDevice);
                // Rules named exactly "Default" (case-sensitive) and rules of hidden devices are
                // never listed.
                if (matchesDevice && !alertRule.getName().equals("Default")
                        && ruleDevice.isVisible()) {
                    filteredRules.add(alertRule);
                }
            }
        } else if (AppServices.getPreferences().isFeatureEnabled("alertscreen_list")) {
            for (final Alert alertRuleObject : alerts) {
                final Device2 ruleDevice = Device2.findDevice(alertRuleObject.getLabel());
                // In the list layout the serial number is compared with deviceFilter's, ignoring
                // case.
                final boolean matchesDevice = ruleDevice != null
                        && ruleDevice.getSerialNumber()
                        .equalsIgnoreCase(deviceFilter.serialNumber);
                if (matchesDevice && !alertRuleObject.getName().equals("Default")
                        && ruleDevice.isVisible()) {
                    filteredRules.add(alertRuleObject);
                }
            }
        }

        // Reset before any fetch is sent, so callbacks for this round count from zero.
        pendingCount = 0;
        // Offline, or with no kept rules, no detail callback will arrive, so the list is filled
        // at once.
        if (!AppServices.getPreferences().isOfflineMode() && !filteredRules.isEmpty()) {
            for (final Alert alert : filteredRules) {
                fetchRuleDetails(alert);
            }
        } else {
            populateList();
        }
    }

    /**
     * Populates the list view with the filtered rules.
     */
    private void populateList() {
        if (isAdded()) {
            final RuleListAdapter adapter = new RuleListAdapter(activity, filteredRules);
            listView.setAdapter(adapter);

            // The item click listener is set only when the adapter has rows.
            if (adapter.getCount() > 0) {
                RulesListFragment listenerContext = this;
                listView.setOnItemClickListener((parent, view, position, id) -> listenerContext.onRuleItemClick(parent, view, position, id));
            }

            if (adapter.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            // The progress bar is hidden only when v is non-null.
            View v = getView();
            if (v != null) {
                ((ProgressBar) v.findViewById(R.id.Rules_List_Fragment_ProgressBar)).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the rules by first refreshing the session manager, then
     * fetching the rules list from the server.
     */
    private void loadRules() {
        RulesListFragment listenerContext = this;
        // Rules are fetched only after this refresh succeeds. filterRules then resolves each
        // rule's device by serial.
        AppServices.getSessionManager().refreshDeviceList((response, alerts) -> listenerContext.onAlertsSaved((ApiResponse) response, (List<?>) alerts));
    }

    /**
     * Fetches the latest rules list from the server, delivering the result
     * to {@link #onRulesFetched(ApiResponse, ArrayList)}.
     */
    private void refreshRules() {
        RulesListFragment listenerContext = this;
        AppServices.getServerConfig().getRules((RulesCallback) (response, alerts) -> listenerContext.onRulesFetched(response, alerts));
    }

    /**
     * Callback invoked after a rule delete completes.
     * Refreshes the full rules list from the server.
     */
    private void onRuleDeletedSync(ApiResponse response, Alert alertRuleDetail) {
        // The list is re-fetched whatever the delete response was.
        refreshRules();
    }

    public static RulesListFragment newInstance(AlertDevice device) {
        final RulesListFragment result = new RulesListFragment();
        final Bundle b = new Bundle();
        // "devicetoshow" is read back in a(LayoutInflater, ...) only when alertscreen_list is
        // enabled.
        b.putSerializable("devicetoshow", device);
        result.setArguments(b);
        return result;
    }

    public static RulesListFragment newInstanceForDevice(String deviceType) {
        final RulesListFragment result = new RulesListFragment();
        final Bundle b = new Bundle();
        // "devicetolookfor" holds a device type. It is read back only under alertscreen_split and
        // compared with each device's type.
        b.putString("devicetolookfor", deviceType);
        result.setArguments(b);
        return result;
    }

    /**
     * Shows the progress bar and reloads the rules.
     */
    @Override
    public void onResume() {
        super.onResume();
        View v = getView();
        ((ProgressBar) v.findViewById(R.id.Rules_List_Fragment_ProgressBar)).setVisibility(View.VISIBLE);
        // The progress bar made visible here is hidden again by populateList.
        loadRules();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        final View result = super.onCreateView(inflater, container, savedInstanceState);
        // The host must be a RulesActivity, or this cast throws ClassCastException.
        activity = (RulesActivity) getActivity();

        activity.setTitle(R.string.Alerts);
        addCustomLayout(R.layout.fragment_rules_list);

        if (AppServices.getPreferences().isFeatureEnabled("alertscreen_split")) {
            // These flags must match the ones in filterRules, or the filter field it reads stays
            // null.
            lookupDevice = getArguments().getString("devicetolookfor");
        } else if (AppServices.getPreferences().isFeatureEnabled("alertscreen_list")) {
            deviceFilter = (AlertDevice) getArguments().getSerializable("devicetoshow");
        }

        listView = (ListView) result.findViewById(R.id.alert_list);
        emptyView = result.findViewById(R.id.no_alerts_layout);
        TextView textView = (TextView) result.findViewById(R.id.text_emptymsg_text);
        textView.setText(R.string.Account_No_Alerts);
        registerForContextMenu(listView);
        setHasOptionsMenu(true);

        return result;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is cleared first, so the create action appears only in the list layout.
        menu.clear();
        if (AppServices.getPreferences().isFeatureEnabled("alertscreen_list")) {
            activity.getMenuInflater()
                    .inflate(R.menu.rules_list, menu);
        }
    }

    /**
     * Handles menu item selections: creates a new rule for the shown device.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.create_new_rule
                && AppServices.getPreferences().isFeatureEnabled("alertscreen_list")) {
            // deviceFilter is set only under alertscreen_list, which this branch also requires.
            final Alert rule = new Alert(Device2.findDevice(deviceFilter.deviceId));
            final RulesActivity ruleactivity = (RulesActivity) getActivity();
            // Passing false pushes the editor over this list, and openRuleEditor stores
            // is_new_rule as true.
            ruleactivity.openRuleEditor(false, rule);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Handles context menu item selections: delete or edit the long-pressed rule.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final RuleListAdapter adapter = (RuleListAdapter) listView.getAdapter();
        final Alert alertRuleObject = (Alert) adapter.getItem(info.position);

        // Rows without an Alert item fall through to the default handling.
        if (alertRuleObject != null) {
            switch (item.getItemId()) {
                case R.id.context_menu_delete:
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                    builder.setTitle(R.string.RemoveGatewayConfirmTitle);
                    builder.setMessage(R.string.DeleteAlertConfirmMessage);

                    // Cancel has no listener and only closes the dialog. The rule is deleted only
                    // on Yes.
                    builder.setNegativeButton(R.string.Cancel, null);
                    RulesListFragment listenerContext = this;
                    builder.setPositiveButton(R.string.Yes, (dialog, which) -> listenerContext.deleteRule(alertRuleObject, dialog, which));

                    builder.show();

                    return true;

                case R.id.context_menu_edit:
                    final Intent i = new Intent(activity, RulesActivity.class);
                    i.putExtra("requested_fragment", "fragment_rule_edit");
                    i.putExtra("rule", alertRuleObject);
                    startActivity(i);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RuleListAdapter adapter = (RuleListAdapter) listView.getAdapter();
        // Rows whose adapter item is null get no context menu, matching the null check in
        // b(MenuItem).
        if (adapter.getItem(info.position) == null) {
            return;
        }
        activity.getMenuInflater().inflate(R.menu.context_edit_delete, menu);
    }

}
