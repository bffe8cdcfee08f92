/*
 * Edits one gateway: shows its name in an editable field and its serial number, lists the devices
 * grouped under it, and offers rename, delete, add-device and, for some gateway types, a
 * change-Wi-Fi-settings row. The gateway comes from the selected gateway id in config, while the
 * device list uses the serialNumber given to setGatewayId, so setGatewayId must be called before
 * onStart. onCreateView builds the views and the attribute client, onStart fills the list and the
 * title, and onPause dismisses dialogs and resets the client. A finished rename or gateway delete
 * ends by going back.
 */
package com.veldetro.myq.features.places;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.android.liftmaster.myq.FeatureFlags;
import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.account.device.ActionResult;
import com.veldetro.account.device.DeviceAttributeClient;
import com.veldetro.myq.adapter.DeviceRowAdapter;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.dialog.RemoveDeviceHelper;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.analytics.AppAnalytics;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.network.MessageHelper;
import com.veldetro.myq.network.NetworkHelper;

import java.util.List;

public class GatewayInfoFragment extends ListFragment implements DeviceAttributeClient.SetAttributeListener {

    private GatewayActivity activity;
    private DeviceRowAdapter deviceAdapter;
    private Device2 gateway;
    private List<Device2> devices;
    private String serialNumber;
    private boolean editable;
    /**
     * Created in onCreateView and reset in onPause; rename requests go through it.
     */
    private DeviceAttributeClient gatewayApi;

    private TextView nameEditText;
    private TextView serialText;

    /**
     * Runs after the gateway is removed and leaves the screen.
     */
    private final Runnable deleteAction = () -> navigateBack();
    /**
     * Runs after a device is removed and reloads the list so the removed row disappears.
     */
    private final Runnable deleteDeviceAction = () -> loadDeviceList();
    /**
     * Dismissing the rename success dialog also leaves the screen; both dialog arguments are
     * ignored.
     */
    private final DialogInterface.OnClickListener renameListener = (dialog, which) -> dismissDialog(dialog, which);

    private void dismissDialog(DialogInterface dialog, int which) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Static and given the activity captured when the request started, so the callback does not
     * depend on this fragment's getActivity(). Success goes back, and failure shows the
     * update-failed message after the saving dialog is dismissed.
     */
    private static void onUpdateResult(GatewayActivity activity, boolean success) {
        MessageHelper dialogHelper = activity.getDialogHelper();
        dialogHelper.dismissAll();

        if (success) {
            activity.onBackPressed();
        } else {
            dialogHelper.showMessage(R.string.DeviceUpdateFailed);
        }
    }

    private void openSetup(String requestTag, String deviceType) {
        // The screen-view event is logged only when the editable flag has been set.
        if (editable && getActivity() != null) {
            AppAnalytics.obtain(getActivity()).logScreenView(getActivity(), AnalyticsEvents.ScreenName.AMAZON_KEY_DEVICE_WIFI_SETTING);
        }
        Intent intent = new Intent(activity, SetupDeviceActivity.class);
        intent.putExtra("request_tag", requestTag);
        // The SSID extra is derived from the serialNumber field through AppUtils.formatDeviceName.
        intent.putExtra("device_ssid", AppUtils.formatDeviceName(serialNumber));
        intent.putExtra("device_type", deviceType);
        intent.putExtra("update_wifi_settings", true);
        startActivity(intent);
    }

    private void updateSerialNumber() {
        if (serialText != null && gateway != null) {
            ViewUtils.setSerialNumber(activity, serialText, gateway.getSerialNumber());
        }
    }

    /**
     * Returns the selected gateway id from config, not the serialNumber field set through
     * setGatewayId.
     */
    private String getSerialNumber() {
        return AppServices.getConfig().getSelectedGatewayId();
    }

    /**
     * Returns the gateway's rank, not an id; the config's selected rank is used only when no
     * gateway is set.
     */
    private int getDeviceId() {
        return gateway != null ? gateway.getRank() : AppServices.getConfig().getSelectedDeviceRank();
    }

    private void navigateBack() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    private void setupWifiRow(View layout) {
        View wifiRow = layout.findViewById(R.id.change_wifi_settings_row);
        wifiRow.setOnClickListener(v -> onWifiSettingsClicked(v));

        TextView label = (TextView) wifiRow.findViewById(R.id.list_label);
        label.setText(R.string.change_wifi_settings);
        wifiRow.setVisibility(View.VISIBLE);
    }

    private void onWifiSettingsClicked(View view) {
        if (gateway != null) {
            String requestTag;
            String deviceType;

            // The first matching check wins for a gateway that fits several types; any other type
            // returns without opening setup.
            if (gateway.isWifiGdoGateway()) {
                requestTag = "setup_wgdo_wall_control";
                deviceType = "wifigdogateway";
            } else if (gateway.isWifiRjo()) {
                requestTag = "setup_rjo_wall_control";
                deviceType = "wifirjo";
            } else if (gateway.isSmartHub() || gateway.isHubDevice()) {
                requestTag = "smart_hub_choose_led_color";
                deviceType = "smarthub";
            } else {
                return;
            }

            openSetup(requestTag, deviceType);
        }
    }

    private void selectGateway(int position) {
        // Stores the clicked row's device id as the selected device; selectDevice stores the rank
        // from the same row.
        Device2 gateway = devices.get(position);
        if (gateway != null) {
            AppServices.getConfig().setSelectedDeviceId(gateway.getDeviceId());
        }
    }

    private void onSaveClicked(View view) {
        GatewayActivity activity = (GatewayActivity) getActivity();
        if (NetworkHelper.getInstance().ensureNetworkConnected(activity, true) && activity != null) {

            // Leading and trailing spaces are dropped, so "  " counts as empty and " Garage " is
            // saved as "Garage".
            String newName = nameEditText.getText().toString().trim();
            if (newName.isEmpty()) {
                activity.getDialogHelper().showMessage(activity.getString(R.string.EmptyDeviceNameErrorMessage));
                return;
            }
            // An unchanged name sends no request and just goes back; uniqueness is checked only
            // for a changed name.
            if (!newName.equals(gateway.getName())) {
                if (!AppServices.getSessionManager().isGatewayNameUnique(newName)) {
                    activity.getDialogHelper().showMessage(activity.getString(R.string.ExtantNamePopupMessage),
                            activity.getString(R.string.ExtantNamePopupTitle));
                } else {
                    activity.getDialogHelper().showTitledMessage(0, R.string.SavingNameLoading);
                    // Sends the config's selected gateway id and the rank from getDeviceId; the
                    // callback's boolean goes to onUpdateResult, which dismisses the saving
                    // dialog.
                    gatewayApi.setDeviceName(getSerialNumber(), getDeviceId(), newName, (result) -> {
                        onUpdateResult(activity, result);
                    });
                }
            } else{
                activity.onBackPressed();// no change in name
            }
        }
    }

    private void selectDevice(int position) {
        Device2 device = devices.get(position);
        if (device != null) {
            AppServices.getConfig().setSelectedDeviceRank(device.getRank());
        }
    }

    private void onAddEpdClicked(View view) {
        activity.openAddDevice();
    }

    private void loadDeviceList() {
        // Nothing loads until setGatewayId has given a non-empty serial number.
        if (!TextUtils.isEmpty(serialNumber)) {
            devices = AppServices.getSessionManager().getDevicesByGroup(serialNumber);

            // The adapter is created once and later refreshed in place with replaceItems.
            if (deviceAdapter == null) {
                deviceAdapter = new DeviceRowAdapter(getActivity(),
                        R.layout.list_item_row, R.id.item_title, devices);
                setListAdapter(deviceAdapter);
            } else {
                deviceAdapter.replaceItems(devices);
            }

            // long lists are limited to two and a half rows
            if (deviceAdapter.getCount() > 3) {
                // The first row is inflated and measured unconstrained to get one row's height;
                // e.g. a 48 px row gives a 120 px list. Lists of three rows or fewer keep their
                // layout height.
                View listItem = deviceAdapter.getView(0, null, getListView());
                listItem.measure(0, 0);

                ViewGroup.LayoutParams params = getListView().getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = (int) (listItem.getMeasuredHeight() * 2.5);
                getListView().requestLayout();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gateway_info, container, false);
        activity = (GatewayActivity) getActivity();
        gatewayApi = new DeviceAttributeClient(true);

        // configure edit text
        nameEditText = (TextView) view.findViewById(R.id.edit_device_edit_device_name);

        Button doneButton = (Button) view.findViewById(R.id.button_right);
        serialText = (TextView) view.findViewById(R.id.gateway_serial_number);

        View addGatewayLayout = view.findViewById(R.id.add_new_epd_row);
        addGatewayLayout.setOnClickListener(v -> onAddEpdClicked(v));

        TextView label = (TextView) addGatewayLayout.findViewById(R.id.list_label);
        label.setText(R.string.add_new);
        label.setTextColor(getResources().getColor(R.color.brand_accent));

        // The gateway shown is the one selected in config; the name field falls back to the
        // display name when the stored name is null.
        gateway = Device2.findDevice(AppServices.getConfig().getSelectedGatewayId());
        if (gateway.getName() != null) {
            nameEditText.setText(gateway.getName());
        } else {
            nameEditText.setText(gateway.getDisplayName(getContext()));
        }
        doneButton.setText(R.string.Save);
        setHasOptionsMenu(true);

        doneButton.setOnClickListener(v -> onSaveClicked(v));

        // The Wi-Fi row appears only with the feature flag on and for the gateway types that
        // onWifiSettingsClicked maps to a setup flow.
        if (FeatureFlags.getInstance().isP30xPhase1Enabled() &&
                (gateway.isSmartHub() || gateway.isHubDevice() || gateway.isWifiGdoGateway() || gateway.isWifiRjo())) {

            setupWifiRow(view);
        }

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();

        MenuInflater inflater = new MenuInflater(getActivity());
        inflater.inflate(R.menu.gateway_info, menu);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Both selectors use the same position, so the clicked row sets the selected id and the
        // selected rank before the activity refreshes.
        selectGateway(position);
        selectDevice(position);
        activity.scheduleRefresh();
    }

    public void setFromAmazonDeepLink(boolean editable) {
        this.editable = editable;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result = true;
        switch (menuItem.getItemId()) {
        case R.id.delete_gateway:
            if (NetworkHelper.getInstance().ensureNetworkConnected(getActivity(), true)) {
                // Removal needs a connection; the confirm dialog is given deleteAction.
                new RemoveDeviceHelper().confirmRemoveHub(getActivity(), deleteAction);
            }
            break;
        default:
            result = false;
        }
        return result;
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        boolean result = true;
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        // The long-pressed row is stored in config before the remove dialog opens.
        selectGateway(menuInfo.position);
        selectDevice(menuInfo.position);
        switch (menuItem.getItemId()) {
        case R.id.delete_device:
            new RemoveDeviceHelper().confirmRemoveDevice(getActivity(), deleteDeviceAction, -1);
            break;
        default:
            result = false;
            break;
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Open dialogs are dismissed whenever the screen leaves the foreground.
        activity.getDialogHelper().dismissAll();

        if (gatewayApi != null) {
            gatewayApi.reset();
        }
    }

    public void setGatewayId(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Long presses on list rows open the device_context menu built in onCreateContextMenu.
        registerForContextMenu(getListView());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so the device list and serial number are refreshed each time the
        // screen comes back.
        loadDeviceList();

        updateSerialNumber();

        activity.setTitle(AppUtils.remapHubStringId(R.string.Hub_Info));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        activity.getMenuInflater().inflate(R.menu.device_context, menu);
    }

    @Override
    public void onDeviceSetAttributeComplete(Device2 device, String attributeName, ActionResult result) {
        MessageHelper dialogHelper = activity.getDialogHelper();
        dialogHelper.dismissAll();
        if (result.isSuccess()) {
            dialogHelper.showMessage(R.string.SavingNameSuccessful, renameListener);
        } else {
            dialogHelper.showMessage(result.getMessage());
        }
    }
}
