/*
 * Shows the account's non-gateway devices in a list, each paired with the server's rules named
 * "Default", or an empty-state panel with an add-device link when there are none. onCreateView
 * adds the header layout and builds the view at once through onSetupCancelled. onDeviceListChanged
 * and onSwitched rebuild it the same way. onResume registers the fragment as a device-list
 * listener before asking for a refresh, and onPause unregisters it. Tapping a device opens the
 * rules screen for that device.
 */
package com.veldetro.myq.features.alerts;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Alert;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.device.DeviceRegistry;
import com.veldetro.myq.features.multiuser.AccountHeaderFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AlertDeviceListFragment extends AccountHeaderFragment
        implements RulesAdapter.RuleClickListener, AccountHeaderFragment.OnSwitchListener,
        DeviceRegistry.DeviceListListener {

    private ListView listView;
    private RulesAdapter adapter;
    private View rootView;
    private List<Device2> devices;
    private HomeTabsActivity activity;


    /**
     * Click handler for the empty-state link; it starts the host activity's add-device flow.
     */
    private void onSwitchClicked(View view) {
        activity.openAddDevice();
    }

    /**
     * Re-reads the device list and switches between the empty panel and the list. In the list
     * case, the adapter is built only inside the asynchronous getRules callback, so the list keeps
     * its earlier adapter until the server answers.
     */
    private void onSetupCancelled() {
        devices = AppServices.getSessionManager().getNonGatewayDevices();
        if (devices.isEmpty()) {
            TextView tv = ((TextView)rootView.findViewById(R.id.add_new_device));
            // The add-device link is wired only when there are no devices, the only case in which
            // its container is shown.
            tv.setOnClickListener(this::onSwitchClicked);
            ViewUtils.showView(rootView, R.id.empty_devices_container);
            ViewUtils.hideView(rootView, R.id.list_alerts);
            return;
        }

        ViewUtils.hideView(rootView, R.id.empty_devices_container);
        ViewUtils.showView(rootView, R.id.list_alerts);
        // A fresh list on each call, so rules from an earlier rebuild are never mixed into the new
        // adapter.
        final ArrayList<Alert> defaultRules = new ArrayList<>();
        // The fragment itself is handed to the adapter along with the devices and the filtered
        // rules.
        final AlertDeviceListFragment fragment = this;
        AppServices.getServerConfig().getRules((response, rules) ->
                populateAdapter(defaultRules, fragment, response, rules));
    }

    private void populateAdapter(ArrayList<Alert> defaultRules,
                                 AlertDeviceListFragment fragment,
                                 ApiResponse response, ArrayList<Alert> rules) {
        // Only names exactly equal to "Default" pass, since the check is case-sensitive. For rules
        // named "Default", "Night" and "default", only the first is kept.
        for (Alert rule : rules) {
            if (rule.getName().equals("Default"))
                defaultRules.add(rule);
        }

        // devices is the field that onSetupCancelled set just before it issued the request.
        adapter = new RulesAdapter(activity, devices, fragment, defaultRules);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is added before the refresh, so the change notification caused by that
        // refresh reaches onDeviceListChanged.
        AppServices.getSessionManager().addListener(this);
        AppServices.getSessionManager().refreshDevices();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppServices.getSessionManager().removeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // requireNonNull throws when the fragment has no activity, rather than failing later on a
        // null field.
        activity = (HomeTabsActivity) getActivity();
        Objects.requireNonNull(activity).setTitle(R.string.Alerts);

        addHeaderView(R.layout.rules_activitylist_main);

        listView = (ListView) Objects.requireNonNull(view).findViewById(R.id.list_alerts);

        registerForContextMenu(listView);
        setHasOptionsMenu(true);

        // rootView must be set before onSetupCancelled runs, because that method looks up the
        // empty-state views through it.
        rootView = view;
        onSetupCancelled();

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing the menu leaves this screen without options items.
        menu.clear();
    }

    @Override
    public void onRuleClick(AlertDevice alertDevice1)
    {
        // The tapped device goes into the extra "devicetoshow", so AlertDevice must be a type that
        // Intent.putExtra accepts.
        Intent intent = new Intent(getActivity(), RulesActivity.class);
        intent.putExtra("requested_fragment", "fragment_rules_list");
        intent.putExtra("devicetoshow", alertDevice1);

        startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onSwitched(boolean on) {
        onSetupCancelled();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo)
    {
        // The edit/delete context menu is inflated for every long-press on the list registered in
        // onCreateView.
        activity.getMenuInflater().inflate(R.menu.context_edit_delete, menu);
    }

    @Override
    public void onDeviceListChanged() {
        // The device list is re-read and the empty state or adapter is rebuilt.
        onSetupCancelled();
    }
}
