/*
 * Lists the account's alert rules, with edit and delete through item taps and a context menu, and
 * an add-alert path that requires at least one device. Each resume shows the progress bar and
 * refreshes devices. A successful refresh calls getRules, then showRules filters the result. It
 * either fills the list at once or first asks for each rule's enabled state and fills it once
 * enough replies are counted. Deleting reloads everything. Edit and create open RulesActivity with
 * a "requested_fragment" extra that names the screen. The rules and loadedCount fields are shared
 * between the network callbacks and populateList.
 */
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
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.myq.adapter.RuleListAdapter;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Alert;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.features.multiuser.AccountHeaderFragment;
import com.veldetro.myq.network.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

public class AlertsListFragment extends AccountHeaderFragment implements AccountHeaderFragment.OnSwitchListener {

    /**
     * The filtered rules from the last showRules call; onRuleLoaded compares against their count,
     * and populateList builds the adapter from them.
     */
    private ArrayList<Alert> rules;
    private View emptyView;
    private HomeTabsActivity activity;
    /**
     * Counts the per-rule replies since showRules last reset it to zero.
     */
    private int loadedCount;
    private ListView listView;


    /**
     * Every reply counts toward loadedCount, whether or not it succeeded, because onRuleLoaded
     * ignores both the response and the returned rule.
     */
    private void fetchRules(Alert rule) {
        AppServices.getServerConfig().getRuleEnabled(rule, (response, updatedRule) ->
                onRuleLoaded(response, updatedRule));
    }

    /**
     * The delete request is sent only when the network check passes. Otherwise nothing is deleted
     * and the list is not reloaded.
     */
    private void confirmDeleteRule(Alert rule, DialogInterface dialog, int which) {
        if (NetworkHelper.getInstance().ensureNetworkConnected(activity, true)) {
            AppServices.getServerConfig().deleteRule(rule, (response, updatedRule) ->
                    onRuleUpdated(response, updatedRule));

        }
    }

    /**
     * After a delete the whole list is reloaded, whatever the response says.
     */
    private void onRuleUpdated(ApiResponse response, Alert rule) {
        loadAlerts();
    }

    /**
     * Full reload chain: getRules, then onRulesLoaded, then showRules, then populateList (directly
     * or after the per-rule replies).
     */
    private void loadAlerts() {
        AppServices.getServerConfig().getRules((ApiResponse response, ArrayList<Alert> alertList) -> onRulesLoaded(response, alertList));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        activity = (HomeTabsActivity) getActivity();
        activity.setTitle(R.string.Alerts);

        addHeaderView(R.layout.fragment_rules_list);

        // Account switches arrive in onSwitched, which refreshes the devices and so reloads the
        // rules.
        setSwitchListener(this);

        listView = (ListView) view.findViewById(R.id.alert_list);
        emptyView = view.findViewById(R.id.no_alerts_layout);

        TextView alertsText = (TextView) view.findViewById(R.id.text_emptymsg_text);
        alertsText.setText(R.string.Account_No_Alerts);

        TextView addAlert = (TextView) view.findViewById(R.id.add_new);
        addAlert.setText(R.string.Add_Alert);
        // The empty-state "Add alert" link goes through the same device check as the create menu
        // item.
        addAlert.setOnClickListener(view1 -> onSwitchClicked(view1));


        // Long-presses go to onCreateContextMenu, which shows edit/delete only for rows backed by
        // an Alert.
        registerForContextMenu(listView);
        setHasOptionsMenu(true);

        return view;
    }


    private void onSwitchClicked(
        View view) {
        onSetupCancelled();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
        // The rules_list menu supplies create_new_rule, which onOptionsItemSelected handles.
        activity.getMenuInflater().inflate(R.menu.rules_list, menu);
    }

    /**
     * Gate for creating an alert. With at least one device from getDevices(true), it opens the
     * device-list screen in RulesActivity. With none, it shows a confirm dialog, and its listener
     * ignores which button was pressed and opens the add-device flow.
     */
    private void onSetupCancelled() {
        List<Device2> devices = AppServices.getSessionManager().getDevices(true);
        if (!devices.isEmpty()) {
            Intent i = new Intent(activity, RulesActivity.class);
            i.putExtra("requested_fragment", "fragment_device_list");
            startActivity(i);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            return;
        }

        activity.getDialogHelper().showConfirmDialog(R.string.No_Devices_On_Account,
                R.string.No_Devices_Create_ALert_Message,
                R.string.Later,
                R.string.Add, null,
                (dialog, which) -> onNoDevicesDialogClick(dialog, which));
    }

    @Override
    public void onSwitched(boolean enabled) {
        // Refreshing the devices leads to loadAlerts on success, so the rules follow the newly
        // selected account.
        refreshDevices();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only create_new_rule is handled here; every other item falls through to super.
        switch (item.getItemId()) {
            case R.id.create_new_rule:  {
                onSetupCancelled();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void onNoDevicesDialogClick(DialogInterface dialog, int which) {
        activity.openAddDevice();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

        // info.position indexes the adapter set by populateList, which is a RuleListAdapter.
        Alert alert = (Alert) ((RuleListAdapter)this.listView.getAdapter()).getItem(info.position);

        // When the adapter yields no Alert for the position, the item is left to super.
        if (alert == null) {
            return super.onContextItemSelected(item);
        }

        if (item.getItemId() == R.id.context_menu_edit) {
            Intent i = new Intent(activity, RulesActivity.class);
            i.putExtra("requested_fragment", "fragment_rule_edit");
            i.putExtra("rule",alert);
            // The edit screen is chosen by isActive(). An active rule overwrites
            // "requested_fragment" with the alternative edit screen, and "rule" is written again
            // with the same value.
            if(alert.isActive())
            {
                i.putExtra("requested_fragment", "fragment_rule_edit_smartnest");
                i.putExtra("rule",alert);
            }


            startActivity(i);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            return true;
        } else if (item.getItemId() == R.id.context_menu_delete) {
            // The negative button has no listener and only dismisses. The positive button deletes
            // through confirmDeleteRule.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.RemoveGatewayConfirmTitle);
            builder.setMessage(R.string.DeleteAlertConfirmMessage);
            builder.setNegativeButton(R.string.Cancel, null);
            builder.setPositiveButton(R.string.Yes,
                    (dialog, which) -> confirmDeleteRule(alert, dialog, which));
            builder.show();
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View anchor, ContextMenu.ContextMenuInfo contextMenuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
        Alert alert = (Alert)((RuleListAdapter)this.listView.getAdapter()).getItem(info.position);
        // Rows without an Alert get no context menu, so onContextItemSelected only sees rows
        // backed by an Alert.
        if (alert == null) return;

        activity.getMenuInflater().inflate(R.menu.context_edit_delete, menu);
    }

    private void onRuleLoaded(ApiResponse response, Alert rule) {
        // The list is shown once as many rule details have arrived as there are listed rules
        ++this.loadedCount;
        // For example, with 3 listed rules the third reply raises loadedCount to 3. Since 3 >= 3,
        // populateList runs.
        if (this.loadedCount >= this.rules.size()) {
            populateList();
        }
    }

    private void onRuleItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Taps on position 0, or on a row whose tag is the same object as
        // RuleListAdapter.HEADING_TAG, do nothing.
        if (i == 0 || view.getTag() == RuleListAdapter.HEADING_TAG) {
            return;
        }

        Intent intent = new Intent(activity, RulesActivity.class);
        intent.putExtra("requested_fragment", "fragment_rule_edit");

        Alert rule = (Alert)adapterView.getAdapter().getItem(i);
        intent.putExtra("rule", rule);
        // Same routing as the context-menu edit: active rules go to the alternative edit screen.
        if(rule.isActive())
        {
            intent.putExtra("requested_fragment", "fragment_rule_edit_smartnest");
            intent.putExtra("rule", rule);
        }

        startActivity(intent);

        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void showRules(ArrayList<Alert> rules) {

        // A null list leaves the previous rules, the list and the progress bar untouched.
        if (rules == null) return;
        // Only rules whose device is known and is not a camera are listed
        this.rules = new ArrayList<Alert>();
        for (Alert rule : rules) {
            Device2 device2;
            // For example, rules labelled for device A (known, not a camera), camera B and an
            // unknown label C: only A's rule is kept.
            if ((device2 = Device2.findDevice(rule.getLabel())) == null || device2.isCamera()) {
                continue;
            }
            this.rules.add(rule);
        }

        // The count is reset before any per-rule request is sent, so onRuleLoaded counts this
        // batch from zero.
        this.loadedCount = 0;
        // With v5 (rules carry is_enabled) or an empty list no details are requested. The list is
        // filled at once, so the empty view can still appear.
        if (AppServices.getPreferences().isV5Enabled() || this.rules.isEmpty()) {
            populateList();
        } else {
            // One request per listed rule; the list appears only when the replies reach the rule
            // count.
            for (Alert rul : this.rules) {
                fetchRules(rul);
            }
        }
    }

    private void onRulesLoaded(ApiResponse response, ArrayList<Alert> rules) {
        showRules(rules);
    }

    private void populateList() {
        // When isAdded() is false, the list and the progress bar stay as they are.
        if (!isAdded()) {
            return;
        }

        RuleListAdapter adapter = new RuleListAdapter(activity, this.rules);
        this.listView.setAdapter(adapter);
        // With zero rows no listener is set, so a listener from an earlier fill stays on the list.
        if (adapter.getCount() > 0) {
            this.listView.setOnItemClickListener((adapterView1, view, i, l) ->
                    onRuleItemClick(adapterView1, view, i, l));
        }

        // The empty view is driven by the adapter's count, so it appears whenever the filter
        // leaves nothing.
        if (adapter.getCount() == 0) {
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
        }

        View view;
        // The progress bar is hidden only when getView() returns a view.
        if ((view = getView()) != null) {
            ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.Rules_List_Fragment_ProgressBar);
            progressBar.setVisibility(View.GONE);
        }

    }

    private void refreshDevices() {
        // The callback arguments are cast to ApiResponse and a raw List before being handed on.
        AppServices.getSessionManager().refreshDeviceList((response, devices) -> onDevicesLoaded((ApiResponse) response, (List) devices));
    }

    private void onDevicesLoaded(ApiResponse response, List<Device2> devices) {
        // On a failed device fetch no alerts are loaded; the progress bar is hidden and an error
        // is shown.
        if (response.isSuccess()) {
            loadAlerts();
        } else if (isAdded() && getView() != null) {
            getView().findViewById(R.id.Rules_List_Fragment_ProgressBar).setVisibility(View.GONE);
            activity.getDialogHelper().showMessage(R.string.NoNetworkError);
        }
    }

    @Override
    public void onResume() {
        // getView() is expected to be non-null by resume. The bar shown here is hidden by
        // populateList or by the failure path in onDevicesLoaded.
        super.onResume();
        ((ProgressBar)getView().findViewById(R.id.Rules_List_Fragment_ProgressBar)).setVisibility(View.VISIBLE);
        refreshDevices();
    }

}
