package com.veldetro.myq.features.alerts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.client.RuleSceneApi.RuleCallback;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Alert;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.features.analytics.AnalyticsTimer;
import com.veldetro.myq.network.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one row per device, in the order of devices. A row's switch shows whether any rule in
 * rules belongs to that device. rules is the caller's own list, added to and removed from in
 * place.
 */
class RulesAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<Device2> devices;
    private final ArrayList<Alert> rules;
    private DialogInterface.OnClickListener failureListener;
    private final RuleClickListener clickListener;

    /**
     * Constructs the adapter for a list of devices and their current rules.
     *
     * @param activity the parent activity
     * @param devices the list of devices shown in the list
     */
    RulesAdapter(Activity activity, List<Device2> devices, RuleClickListener clickListener, ArrayList<Alert> rules) {
        this.activity = activity;
        this.devices = devices;
        this.rules = rules;
        this.clickListener = clickListener;
    }

    /**
     * Finds the index of a rule matching the given device by comparing device IDs.
     *
     * @param device the device to match against
     * @return the index of the matching rule, or -1 if no match is found
     */
    private int indexOfRule(Device2 device) {
        // Matches by device ID, resolved from each rule's serial. The first match wins, so with
        // several rules for one device only the first is found.
        for (int i = 0; i < rules.size(); i++) {
            Alert rule = rules.get(i);

            final String alertDeviceId = Device2.findDevice(rule.getLabel()).getDeviceId();
            if (alertDeviceId.equals(device.getDeviceId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the deleted rule itself, since the list may have changed while the delete was sent.
     * A failed delete keeps the rule, and the rows are redrawn so its switch shows it again.
     */
    private void onRuleDeleted(ApiResponse response, Alert rule) {
        if (response.isSuccess()) {
            rules.remove(rule);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the total number of items available in the list.
     *
     * @return the number of items
     */
    @Override
    public int getCount() {
        return devices.size();
    }

    /**
     * Retrieves the data item associated with the specified position in the data set.
     *
     * @param position the position of the item whose data we want
     * @return the data at the specified position
     */
    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    /**
     * Get the row id associated with the specified position in the list.
     *
     * @param position the position of the item whose data row id we want
     * @return the id of the item at the specified position
     */
    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the device list changes.
        return position;
    }

    /**
     * Get a View that displays the data at the specified position in the data set.
     *
     * @param position the position of the item whose view we want
     * @param convertView the old view to reuse, if possible
     * @param parent the parent view to which this view will be attached
     * @return the view corresponding to the data at the specified position
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Set up variables
        final Device2 device = (Device2) getItem(position);
        final View rowView;

        if (convertView == null) {
            // Inflate the cell from xml
            final LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.rules_list_cell, parent, false);

        } else {
            rowView = convertView;
        }

        // Populate the layout with our controller info
        final ImageView deviceImageView = (ImageView) rowView.findViewById(R.id.image_alerts_deviceIcon);
        final TextView deviceName = (TextView) rowView.findViewById(R.id.text_alerts_deviceName);
        final ImageButton alertIcon = (ImageButton) rowView.findViewById(R.id.button_alerts_showAlerts);
        final Switch setAsDefault = (Switch) rowView.findViewById(R.id.switch_alerts_default);

        // Detach the listener of a reused row before its checked state is reset
        setAsDefault.setOnCheckedChangeListener(null);
        // Every row starts unchecked and is switched on below only when a rule matches its device.
        // The change listener is attached only afterwards, so these programmatic changes never
        // create or delete rules.
        setAsDefault.setChecked(false);

        // Search for device
        for (int i = 0; i < rules.size(); i++) {
            final Alert rule = rules.get(i);

            final String alertDeviceId = Device2.findDevice(rule.getLabel()).getDeviceId();
            if (alertDeviceId.equals(device.getDeviceId())) {
                // One match is enough. Further rules for the same device do not change the row.
                setAsDefault.setChecked(true);
                break;
            }
        }

        alertIcon.setOnClickListener(v -> onDetailsClicked(device, v));

        // Set the image
        deviceImageView.setImageResource(device.getHistoryIcon(device.getDeviceType()));

        // Set the text
        deviceName.setText(device.getName());

        // Set the click handler
        setAsDefault.setOnCheckedChangeListener((button, isChecked) -> onToggleChanged(device, button, isChecked));

        return rowView;
    }

    /**
     * The sync result is ignored, since the rule was already added to rules before syncing.
     */
    private static void onRuleSynced(ApiResponse response, Alert rule) {
    }

    private void onRuleAdded(ApiResponse response, Alert alertRule) {
        AnalyticsTimer.Outcome ruleResult;
        if (response.isSuccess()) {
            // The rule is added locally only on success, before the sync request is sent.
            rules.add(alertRule);
            AppServices.getServerConfig().setRuleEnabled(alertRule, (syncResponse, alertRuleDetail) -> onRuleSynced(syncResponse, alertRuleDetail));
            ruleResult = AnalyticsTimer.Outcome.SUCCESS;
        } else {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle(R.string.SaveRuleFailed);
            dialog.setMessage(R.string.SaveRuleFailedDetail);
            dialog.setNeutralButton(R.string.OK, failureListener);
            dialog.show();
            ruleResult = AnalyticsTimer.Outcome.FAILURE;
        }
        AnalyticsTimer.logOutcome(true, ruleResult, AnalyticsTimer.EventType.RULE);
    }

    private void onDetailsClicked(Device2 device, View v) {
        AlertDevice alertDevice = new AlertDevice(device.getAttribute("desc", "light"), device.getSerialNumber(), device.getDeviceId(), device.getGatewayId(), device.getVersion());
        clickListener.onRuleClick(alertDevice);
    }

    /**
     * Handle the switch on click event by either creating a new rule for the given device
     * or removing an existing rule.
     *
     * @param device the device to which the switch corresponds
     * @param isChecked whether the switch was toggled to checked (true) or unchecked (false)
     */
    private void onToggleChanged(Device2 device, CompoundButton button, boolean isChecked) {
        if (isChecked) {
            // SWITCH WAS TOGGLED TO CHECKED, SO CREATE THE DEFAULT RULE FOR THIS DEVICE
            final Alert alertRule = new Alert(device);
            alertRule.resetDefaults();
            // This request is sent without the network check that removal uses. rules grows only
            // in onRuleAdded, after the server confirms.
            AppServices.getServerConfig().createRule(alertRule, (response, alertRuleDetail) -> onRuleAdded(response, alertRuleDetail));
        } else {
            // SWITCH WAS TOGGLED OFF, SO REMOVE THE ASSOCIATED RULE FOR THIS DEVICE
            final NetworkHelper networkHelper = NetworkHelper.getInstance();
            final boolean hasNetwork = networkHelper.ensureNetworkConnected(activity, true);
            // Without a network, nothing is sent and rules is unchanged.
            if (hasNetwork) {
                final int index = indexOfRule(device);
                // A device with no rule in rules sends no delete.
                if (index != -1) {
                    final Alert rule = rules.get(index);
                    // The cast fixes the lambda's target type as RuleCallback.
                    AppServices.getServerConfig().deleteRule(rule, (RuleCallback) (response, alertRule) -> onRuleDeleted(response, rule));
                }
            }
        }
    }

    /**
     * Interface for responding to clicks on a device's alerts button.
     */
    public interface RuleClickListener {
        /**
         * Called when the alerts button of a device is clicked.
         *
         * @param device the device that was clicked
         */
        void onRuleClick(AlertDevice device);
    }
}
