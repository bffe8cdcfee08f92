/*
 * Alerts screen with a horizontal strip of device icons and an expandable list of "Default"-named
 * rules for the account's non-gateway devices, or an empty-state panel when there are none.
 * onCreateView and onSwitched rebuild both through onSetupCancelled. Tapping an icon opens that
 * device's rules screen. Editing a rule starts RulesActivity for a result with request code 7, and
 * the returned "alert" replaces the adapter's entry at its selected position. onResume registers
 * for device-list changes and requests a refresh, but onDeviceListChanged only re-reads the device
 * list field.
 */
package com.veldetro.myq.features.alerts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Alert;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.device.DeviceRegistry;
import com.veldetro.myq.dialog.TimePickerDialogFragment;
import com.veldetro.myq.features.multiuser.AccountHeaderFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class AlertsSplitFragment extends AccountHeaderFragment
        implements AlertRulesAdapter.Listener, AccountHeaderFragment.OnSwitchListener,
        DeviceRegistry.DeviceListListener {
    private ExpandableListView expandableList;
    private AlertRulesAdapter adapter = null;
    private View rootView;
    private HomeTabsActivity activity;
    /**
     * Maps a serial number to its icon resource, one entry per serial, so devices sharing a serial
     * get one button. HashMap order means the icons need not follow the device order.
     */
    private final HashMap<String, Integer> imageIdsByDevice = new HashMap<>();
    private LinearLayout imagesLayout;
    private List<Device2> devices;

    private void openDeviceRules(String deviceSerialNumber)
    {
        Intent intent = new Intent(getActivity(), RulesActivity.class);
        intent.putExtra("requested_fragment", "fragment_rules_list");
        intent.putExtra("devicetolookfor", deviceSerialNumber);

        startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    private void onDeviceImageClick(String key, View view) {
        openDeviceRules(key);
    }

    private void onSwitchClicked(View view) {
        activity.openAddDevice();
    }

    /**
     * Rebuilds the screen: either the empty panel, or the icon strip plus the expandable list with
     * the other sections shown.
     */
    private void onSetupCancelled() {
        devices = AppServices.getSessionManager().getNonGatewayDevices();
        if (devices.isEmpty()) {
            TextView tv = ((TextView)rootView.findViewById(R.id.add_new_device));
            tv.setOnClickListener(this::onSwitchClicked);
            ViewUtils.showView(rootView, R.id.empty_devices_container);
            ViewUtils.hideView(rootView, R.id.HorizantalScrollView_alerts_devices_images);
            ViewUtils.hideView(rootView, R.id.text_alerts_view_edit);
            ViewUtils.hideView(rootView, R.id.text_alerts_setup_label);
            ViewUtils.hideView(rootView, R.id.expandableList_alerts);
            return;
        }

        ViewUtils.hideView(rootView, R.id.empty_devices_container);
        ViewUtils.showView(rootView, R.id.HorizantalScrollView_alerts_devices_images);
        ViewUtils.showView(rootView, R.id.text_alerts_view_edit);
        ViewUtils.showView(rootView, R.id.text_alerts_setup_label);
        ViewUtils.showView(rootView, R.id.expandableList_alerts);
        // Both the map and the layout are cleared so that a rebuild does not add a second set of
        // icons.
        imageIdsByDevice.clear();
        imagesLayout.removeAllViews();
        for (int i = 0; i < devices.size();i++)
        {
            Device2 device = devices.get(i);
            imageIdsByDevice.put(device.getSerialNumber(), device.getHistoryIcon(device.getSerialNumber()));
        }

        final ArrayList<Alert> alerts = new ArrayList<>();

        // Only rules named exactly "Default" are added to alerts, and this happens inside the
        // asynchronous callback.
        AppServices.getServerConfig().getRules((response, rules) -> {
            for (Alert rule : (ArrayList<Alert>) rules) {
                if (rule.getName().equals("Default"))
                    alerts.add(rule);
            }

        });

        // The adapter is built right after getRules is issued rather than inside its callback, and
        // it receives that same alerts list.
        adapter = new AlertRulesAdapter(getActivity(), devices, this, alerts);

        expandableList.setAdapter(adapter);
        Set<String> ids = this.imageIdsByDevice.keySet();
        // One borderless ImageButton per serial, whose click opens that serial's rules screen.
        for (String id : ids){
            ImageButton ib = new ImageButton(activity);
            ib.setBackground(null);
            ib.setImageResource(this.imageIdsByDevice.get(id));
            ib.setOnClickListener(createImageClickListener(id));
            imagesLayout.addView(ib);
        }

    }

    private View.OnClickListener createImageClickListener(final String key)
    {
        // Each listener keeps its own key, so each button opens its own device.
        return view -> onDeviceImageClick(key, view);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is registered before the refresh so the resulting change notification is
        // received.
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

        activity = (HomeTabsActivity) getActivity();
        Objects.requireNonNull(activity).setTitle(R.string.Alerts);

        addHeaderView(R.layout.rules_activitysplit_main);

        this.expandableList = (ExpandableListView) Objects.requireNonNull(view).findViewById(R.id.expandableList_alerts);

        this.imagesLayout = (LinearLayout)view.findViewById(R.id.linear_alerts_images);
        // rootView must be set before onSetupCancelled, which looks up every shown or hidden
        // section through it.
        this.rootView = view;

        registerForContextMenu(expandableList);
        setHasOptionsMenu(true);

        onSetupCancelled();

        return view;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 7 is the request code used when an alert is opened for editing
        if (requestCode == 7) {
            FragmentActivity activity = Objects.requireNonNull(getActivity());
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the returned "alert" replaces adapter.editableRules at
                // adapter.selectedPosition. Other result codes leave the list unchanged, and
                // missing extras throw in requireNonNull.
                Alert rule = (Alert)Objects.requireNonNull(data.getExtras())
                        .get("alert");
                this.adapter.editableRules.set(this.adapter.selectedPosition, rule);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public void onTimeSet(TimePickerDialogFragment dialog) {
        // The given picker dialog is shown through the activity's support fragment manager, with
        // no tag.
        dialog.show(Objects.requireNonNull(getActivity()).getSupportFragmentManager(), null);
    }

    @Override
    public void onRuleEdit(Alert rule) {
        Intent i = new Intent(activity, RulesActivity.class);
        // The rule travels as "alert" and the screen is "when_enabled". Request code 7 ties the
        // result to onActivityResult.
        i.putExtra("requested_fragment", "when_enabled");
        i.putExtra("alert", rule);
        startActivityForResult(i, 7);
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
    public void onCreateContextMenu(ContextMenu menu, View anchor, ContextMenu.ContextMenuInfo contextMenuInfo) {

        activity.getMenuInflater().inflate(R.menu.context_edit_delete, menu);

    }

    @Override
    public void onDeviceListChanged() {
        // Only the devices field changes here. The icons, the adapter and the section visibility
        // keep their earlier content until onSetupCancelled runs again.
        devices = AppServices.getSessionManager().getNonGatewayDevices();
    }
}
