/*
 * Device setup chooser with two modes picked by newInstance arguments. In full mode it shows the
 * main device-type grid. Each tile there routes through onDeviceTypeClicked to a
 * SetupDeviceActivity launch with a device-type string, the gateway or lock activities, or the
 * other-devices list. In reduced mode it shows a hubs layout with display-only tiles, a
 * device-management link and an OK button. The flags are read in onCreate before onCreateView, so
 * both the layout choice and the click handler see the values given to newInstance.
 */
package com.veldetro.myq.features.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.FeatureFlags;
import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.device.LinkSpan;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.places.GatewayActivity;
import com.veldetro.myq.features.setup.lock.SetupLockActivity;

import java.util.Objects;

public class SetupSelectDeviceFragment extends SetupBaseFragment {
    /**
     * These defaults match the getBoolean defaults in onCreate, so an instance created without
     * arguments behaves as full device setup.
     */
    private boolean showDeviceSetup = true;
    private boolean otherDeviceLight = false;
    private boolean amazonDeviceSetup = false;

    private BaseActivity host;

    /**
     * Flags travel in the arguments Bundle and are read back in onCreate under the same three
     * keys. The third parameter is stored under the amazon_device_setup key.
     */
    public static SetupSelectDeviceFragment newInstance(boolean showDeviceSetup, boolean otherDeviceLight, boolean amazonKeySetup) {
        SetupSelectDeviceFragment fragment = new SetupSelectDeviceFragment();
        Bundle args = new Bundle();
        args.putBoolean("show_device_setup", showDeviceSetup);
        args.putBoolean("other_device_light", otherDeviceLight);
        args.putBoolean("amazon_device_setup", amazonKeySetup);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fills one tile. A details_text_id of 0 means no details line, leaving that view as the
     * layout defines it. In full mode the image becomes the tile background and the tile becomes
     * clickable. Otherwise the image goes into the tile's image view and no listener is set, so
     * those tiles do nothing when tapped.
     */
    private void populateSetupViews(View view, int viewId, int textId, int details_text_id, int imageId) {
        View socket = view.findViewById(viewId);
        ((TextView) socket.findViewById(R.id.text_device_label)).setText(textId);
        if (details_text_id != 0) {
            TextView txtDeviceDetails = socket.findViewById(R.id.text_device_details);
            txtDeviceDetails.setText(details_text_id);
            txtDeviceDetails.setVisibility(View.VISIBLE);
        }
        if (showDeviceSetup) {
            socket.setBackgroundResource(imageId);
            socket.setOnClickListener(createClickListener());
        } else {
            ((ImageView) socket.findViewById(R.id.image_device)).setImageResource(imageId);
        }
    }

    private View.OnClickListener createClickListener() {
        // Each call yields a new listener; all of them route to onDeviceTypeClicked, which
        // branches on the clicked view's id.
        return this::onDeviceTypeClicked;
    }

    private void openGatewayRegistration() {
        Intent intent = new Intent(host, GatewayActivity.class);
        intent.putExtra("requested_fragment", "register_gateway");
        startActivity(intent);
    }

    private void showOtherDevices() {
        pushFragment(new OtherDevicesFragment(), "setup_show_other_devices");
    }

    private void openLockSetup() {
        startActivity(new Intent(host, SetupLockActivity.class));
    }

    /**
     * True as soon as one session gateway device is a smart hub or hub device and not a
     * Homebridge; an empty device list gives false, which hides the door sensor tile.
     */
    private boolean hasCompatibleDevices() {
        for (Device2 device : AppServices.getSessionManager().getGatewayDevices()) {
            if ((device.isSmartHub() || device.isHubDevice()) && !device.isHomebridge()) {
                return true;
            }
        }
        return false;
    }

    private void openManageDevices() {
        Intent deviceIntent = new Intent(host, HomeTabsActivity.class);
        // CLEAR_TOP closes activities above an existing HomeTabsActivity in the task, so the user
        // returns to it instead of stacking a new copy.
        deviceIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        deviceIntent.putExtra("requested_fragment", "manage_devices");
        startActivity(deviceIntent);
    }

    /**
     * Maps a tile id to a device-type string for startDeviceSetup, logging analytics on the way.
     * Ids that open another screen or dismiss the dialog return early and never reach
     * startDeviceSetup. Example: tapping layout_wifi_rjo outside Amazon Key setup logs
     * SETUP_WGDO_START with "wifirjo", then launches SetupDeviceActivity with device_type
     * "wifirjo".
     */
    private void onDeviceTypeClicked(View view) {
        String deviceType;
        switch (view.getId()) {
            case R.id.layout_wifi_gdo:
                deviceType = "wifigdogateway";
                // Outside Amazon Key setup a screen event is logged; in Amazon Key mode only the
                // dedicated setup event is logged.
                if (!amazonDeviceSetup) {
                    getFeatureManager().logScreenEvent(host, AnalyticsEvents.FlowEvent.SETUP_WGDO_START, AnalyticsEvents.ScreenName.SETUP_WGDO_SELECT_DEVICE, deviceType);
                } else {
                    getFeatureManager().logAmazonKeyDeviceSetup(AnalyticsEvents.FlowEvent.SETUP_WGDO_START);
                }
                break;
            case R.id.layout_wifi_rjo:
                deviceType = "wifirjo";
                if (!amazonDeviceSetup) {
                    getFeatureManager().logScreenEvent(host, AnalyticsEvents.FlowEvent.SETUP_WGDO_START, AnalyticsEvents.ScreenName.SETUP_WGDO_SELECT_DEVICE, deviceType);
                } else {
                    getFeatureManager().logAmazonKeyDeviceSetup(AnalyticsEvents.FlowEvent.SETUP_RJO_START);
                }
                break;
            case R.id.layout_smart_hub:
                deviceType = "smarthub";
                getFeatureManager().logAmazonKeyDeviceSetup(AnalyticsEvents.FlowEvent.SETUP_SMART_HUB_START);
                break;
            // The door sensor path logs no analytics before starting setup.
            case R.id.layout_door_sensor:
                deviceType = "Door Sensor";
                break;
            case R.id.layout_myq_gateway:
                openGatewayRegistration();
                return;
            case R.id.layout_lock:
                getFeatureManager().logAmazonKeyDeviceSetup(AnalyticsEvents.FlowEvent.SETUP_LOCK_START);
                openLockSetup();
                return;
            case R.id.layout_home_bridge:
                getFeatureManager().logAmazonKeyDeviceSetup(AnalyticsEvents.FlowEvent.SETUP_HOME_BRIDGE_START);
                deviceType = "homebridge";
                break;
            case R.id.text_select_other_devices:
                showOtherDevices();
                return;
            // Reached only from the reduced-mode OK button, the one view given this id here.
            case R.id.button_setup_ok:
                dismissDialog();
                dismissDialog(); // intentionally called twice
                return;
            default: {
                AppLogger.log(AppLogger.LogLevel.ERROR, "unsupported view id");
                return;
            }
        }

        startDeviceSetup(deviceType);
    }

    /**
     * Starts the setup activity with the chosen type under device_type and request_tag set to
     * setup_get_started.
     */
    private void startDeviceSetup(String deviceType) {
        Intent intent = new Intent(host, SetupDeviceActivity.class);
        intent.putExtra("request_tag", "setup_get_started");
        intent.putExtra("device_type", deviceType);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root;
        setToolbarShown(true);
        setToolbarTitle(getString(R.string.device_setup));
        setBackButtonEnabled(false);
        // Full mode: every tile populated below is clickable because populateSetupViews checks the
        // same flag.
        if (showDeviceSetup) {

            root = inflater.inflate(R.layout.setup_select_device_type, container, false);

            /* Populate available sockets and views */

            //Wi-Fi Garage Door Opener (GDO), ceiling installed
            populateSetupViews(root, R.id.layout_wifi_gdo, R.string.Gdo_Wifi, R.string.Ceiling_Installed, R.drawable.gdo);

            //Wi-Fi RJO, wall installed
            populateSetupViews(root, R.id.layout_wifi_rjo, R.string.Gdo_Wifi, R.string.Wall_Installed, R.drawable.rjo);

            //SmartHub
            populateSetupViews(root, R.id.layout_smart_hub, R.string.MyQ_Smart_Garage, 0, R.drawable.smart_garage_hub);

            // Door Sensor
            if (hasCompatibleDevices()) {
                populateSetupViews(root, R.id.layout_door_sensor, R.string.door_sensor, 0, R.drawable.door_sensor_smart_hub);
            } else {
                // Without a compatible hub the door sensor tile is removed from layout rather than
                // shown disabled.
                root.findViewById(R.id.layout_door_sensor).setVisibility(View.GONE);
            }

            // Smart Lock
            if (FeatureFlags.getInstance().isLockDeviceTypeEnabled()) {
                populateSetupViews(root, R.id.layout_lock, R.string.Lock, 0, R.drawable.lockitron_lock);
                ViewUtils.showView(root, R.id.layout_lock);
            }

            // Internet Gateway
            populateSetupViews(root, R.id.layout_myq_gateway, R.string.internet_gateway, 0, R.drawable.gateway);

            //Home Bridge
            populateSetupViews(root, R.id.layout_home_bridge, R.string.home_bridge, 0, R.drawable.home_bridge);

            TextView txtOtherDevices = root.findViewById(R.id.text_select_other_devices);
            // requireNonNull throws here at once if getActivity() yields null, instead of failing inside
            // capitalizeWords.
            txtOtherDevices.setText(ViewUtils.capitalizeWords(Objects.requireNonNull(getActivity()), R.string.dont_see_device));
            txtOtherDevices.setOnClickListener(createClickListener());

        } else {
            // Reduced mode sets the title on the host directly, replacing the device setup title
            // set above.
            host.setToolbarTitle(getString(R.string.setup));
            root = inflater.inflate(R.layout.setup_select_hubs, container, false);
            if (otherDeviceLight) {
                // With otherDeviceLight the GDO and smart hub rows appear with hub-specific
                // images.
                populateSetupViews(root, R.id.layout_wifi_gdo, R.string.Gdo_Wifi, R.string.Ceiling_Installed, R.drawable.gdo_wifi_ceiling);
                populateSetupViews(root, R.id.layout_smart_hub, R.string.MyQ_Smart_Garage, 0, R.drawable.smart_hub);

            } else {
                // Otherwise both rows are removed and the gateway row receives a top margin value
                // of 30 through ViewUtils.
                root.findViewById(R.id.layout_wifi_gdo).setVisibility(View.GONE);
                root.findViewById(R.id.layout_smart_hub).setVisibility(View.GONE);
                ViewUtils.setViewMargins(host, root.findViewById(R.id.layout_myq_gateway), 0, 30, 0, 0);
            }

            // Internet Gateway
            populateSetupViews(root, R.id.layout_myq_gateway, R.string.internet_gateway, 0, R.drawable.gateway_internet);

            //Home Bridge
            populateSetupViews(root, R.id.layout_home_bridge, R.string.home_bridge, 0, R.drawable.home_bridge_hub);

            // Turns the device-management text into an underlined link that opens manage devices
            // in HomeTabsActivity.
            LinkSpan.makeClickableUnderlined(root.findViewById(R.id.text_setup_device_management),
                    getString(R.string.Device_Management),
                    R.color.app_secondary_color,
                    true,
                    this::openManageDevices);

            Button button = root.findViewById(R.id.button_setup_ok);
            // Shares the tile listener; the button's id sends it to the dismiss branch of
            // onDeviceTypeClicked.
            button.setOnClickListener(createClickListener());
        }
        setHasOptionsMenu(true);
        setMenuVisibility(true);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Host is captured here so the intent builders and the reduced-mode title call have a
        // Context; this cast requires a BaseActivity host.
        host = (BaseActivity) getActivity();
        // Without arguments the field defaults stay, giving full device setup.
        if (getArguments() != null) {
            showDeviceSetup = getArguments().getBoolean("show_device_setup", true);
            otherDeviceLight = getArguments().getBoolean("other_device_light", false);
            amazonDeviceSetup = getArguments().getBoolean("amazon_device_setup", false);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing first drops items added earlier, so the exit menu is added at most once and
        // only in full mode; reduced mode shows an empty menu.
        menu.clear();
        if (showDeviceSetup) {
            new MenuInflater(getSetupBaseActivity()).inflate(R.menu.menu_exit, menu);
        }
    }
}
