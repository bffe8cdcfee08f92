/*
 * Shows the "what you need" checklist before setup. The device type comes from the shared
 * WiFiSetupViewModel's display name and is read in onCreate, which runs before onCreateView uses
 * it. setupGetStartedViews hides, re-illustrates or links checklist items per device type, and the
 * link taps open a help fragment, device management or the system location settings. On Next,
 * onClick picks the next step from the device type and from whether the phone is currently on the
 * device's own network.
 */
package com.veldetro.myq.features.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.base.BaseFragment;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.LinkSpan;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.setup.wgdo.WallControlSetupFragment;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubPowerUpFragment;
import com.veldetro.myq.features.setup.steps.WallControlFragment;
import com.veldetro.myq.features.setup.steps.WifiNeededFragment;
import com.veldetro.myq.features.startup.CompatibleGuideFragment;
import com.veldetro.myq.features.wifi.LostConnectionFragment;
import com.veldetro.myq.features.wifi.SelectNetworkFragment;
import com.veldetro.myq.network.NetworkHelper;

public class SetupWhatYouNeedFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Compared against raw strings such as "wifirjo" and "Door Sensor". A null value leaves the
     * layout as inflated.
     */
    private String deviceType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_what_you_need, container, false);
        setToolbarShown(true);
        setToolbarTitle(getString(R.string.what_you_need));
        setupGetStartedViews(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.deviceType = SetupDeviceActivity.getWiFiSetupViewModel(getBaseActivity()).getDisplayName();
    }

    private void setupGetStartedViews(View view) {
        TextView textGdo = (TextView) view.findViewById(R.id.text_setup_get_started_gdo);
        TextView textLadder = (TextView) view.findViewById(R.id.text_setup_get_started_ladder);
        TextView textTools = (TextView) view.findViewById(R.id.text_setup_get_started_tools);
        TextView textWifi = (TextView) view.findViewById(R.id.text_setup_get_started_wifi);
        // Switching on a null String throws NullPointerException, so a null type skips all
        // per-type changes.
        if (this.deviceType != null) {
            switch (this.deviceType) {
                case "wifigdogateway":
                case "wifirjo":
                    // 8 is View.GONE, which removes the ladder and tools items entirely for the
                    // Wi-Fi door types.
                    textLadder.setVisibility(8);
                    textTools.setVisibility(8);
                    // rjo shares the Wi-Fi gateway branch but swaps in the wall-control image with
                    // margins of 40 and 40.
                    if (this.deviceType.equals("wifirjo")) {
                        textGdo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rjo_wall, 0, 0, 0);
                        ViewUtils.setViewMargins(getActivity(), textGdo, 40, 40, 0, 0);
                    }
                    textGdo.setText(R.string.access_to_wifi_gdo);
                    // The "WiFi" words inside the item text become an underlined link that opens
                    // the help for this device type.
                    LinkSpan.makeClickableUnderlined(textGdo, getString(R.string.WiFi), R.color.app_secondary_color, true, () -> showHelpForDeviceType());
                    getFeatureManager().logDeviceScreenView(getBaseActivity(), AnalyticsEvents.ScreenName.SETUP_WGDO_WHAT_YOU_NEED, this.deviceType);
                    break;
                case "hub":
                case "smarthub":
                    textGdo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gdo_left_nobrand, 0, 0, 0);
                    ViewUtils.setViewMargins(getActivity(), textGdo, 15, 40, 0, 0);
                    LinkSpan.makeClickableUnderlined(textGdo, getString(R.string.compatible), R.color.app_secondary_color, true, () -> showHelpForDeviceType());
                    break;
                // Homebridge hides every standard item and the password item, then shows the
                // devices text and a location-services link.
                case "homebridge":
                    textGdo.setVisibility(8);
                    textLadder.setVisibility(8);
                    textTools.setVisibility(8);
                    textWifi.setVisibility(8);
                    view.findViewById(R.id.text_setup_get_started_password).setVisibility(8);
                    view.findViewById(R.id.text_setup_myq_devices).setVisibility(0);
                    TextView enableLocationButton = (TextView) view.findViewById(R.id.text_setup_enable_location);
                    enableLocationButton.setVisibility(0);
                    LinkSpan.makeClickableUnderlined(enableLocationButton, getString(R.string.Location_Services), R.color.app_secondary_color, true, () -> openLocationSettings());
                    break;
                case "Door Sensor":
                    TextView textGdoDeviceType = (TextView) view.findViewById(R.id.text_setup_get_started_device_management);
                    textLadder.setVisibility(8);
                    textTools.setVisibility(8);
                    textWifi.setVisibility(8);
                    view.findViewById(R.id.text_setup_get_started_password).setVisibility(8);
                    // 4 is View.INVISIBLE, so Next keeps its space but cannot be tapped for door
                    // sensors.
                    view.findViewById(R.id.button_next).setVisibility(4);
                    view.findViewById(R.id.text_setup_get_started_smart_hub).setVisibility(0);
                    textGdoDeviceType.setVisibility(0);
                    LinkSpan.makeClickableUnderlined(textGdoDeviceType, getString(R.string.Device_Management), R.color.app_secondary_color, true, () -> openDeviceManagement());
                    LinkSpan.makeClickableUnderlined(textGdo, getString(R.string.compatible), R.color.app_secondary_color, true, () -> showHelpForDeviceType());
                    textGdo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gdo_left_nobrand, 0, 0, 0);
                    ViewUtils.setViewMargins(getActivity(), textGdo, 15, 40, 0, 0);
                    break;
                default:
                    break;
            }
        }
        // The listener is attached for every type, including null.
        Button buttonNext = (Button) view.findViewById(R.id.button_next);
        buttonNext.setOnClickListener(this);
    }

    private void showHelpForDeviceType() {
        BaseFragment toFragment;
        String tag;
        // Reached only from links created in the branches above, so deviceType is non-null here.
        // Types without help, such as homebridge, return without navigating.
        switch (this.deviceType) {
            case "wifigdogateway":
            case "wifirjo":
                toFragment = new WifiNeededFragment();
                tag = "wifi_opener_needed";
                break;
            case "smarthub":
            case "hub":
            case "Door Sensor":
                toFragment = new CompatibleGuideFragment();
                tag = "Compatibility_Guide";
                break;
            default:
                return;
        }
        pushFragment(toFragment, tag);
    }

    private void openDeviceManagement() {
        Intent intentPlaces = new Intent(getBaseActivity(), HomeTabsActivity.class);
        // Clear-top brings an existing HomeTabsActivity forward, with "manage_devices" passed as
        // the requested_fragment extra.
        intentPlaces.setFlags(67108864);
        intentPlaces.putExtra("requested_fragment", "manage_devices");
        startActivity(intentPlaces);
    }

    private void openLocationSettings() {
        // This is the value of Settings.ACTION_LOCATION_SOURCE_SETTINGS, which opens the system
        // location screen.
        Intent locationIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        startActivity(locationIntent);
    }

    @Override
    public void onClick(View v) {
        BaseFragment toFragment;
        String tag;
        // When the phone is not on the device's own network, the next step is chosen per type.
        // Null is mapped to "" so the switch cannot throw. For example, a null type lands in the
        // default branch and shows LostConnectionFragment.
        if (!NetworkHelper.getInstance().isMyQNetwork()) {
            switch (this.deviceType != null ? this.deviceType : "") {
                case "wifigdogateway":
                    pushFragment(new WallControlFragment(), "setup_wgdo_wall_control");
                    // The Wi-Fi gateway and rjo cases push their own fragment and log analytics,
                    // then return before the shared pushFragment at the end.
                    getFeatureManager().logEventWithScreen(AnalyticsEvents.FlowEvent.SETUP_WGDO_BEFORE_SETUP, AnalyticsEvents.ScreenName.SETUP_WGDO_WHAT_YOU_NEED);
                    return;
                case "wifirjo":
                    pushFragment(new WallControlSetupFragment(), "setup_rjo_wall_control");
                    getFeatureManager().logScreenEvent(getBaseActivity(), AnalyticsEvents.FlowEvent.SETUP_WGDO_BEFORE_SETUP, AnalyticsEvents.ScreenName.SETUP_WGDO_WHAT_YOU_NEED, "wifirjo");
                    return;
                case "hub":
                case "smarthub":
                    toFragment = new SmartHubPowerUpFragment();
                    tag = "setup_smart_garage_hub";
                    break;
                case "homebridge":
                    openDeviceManagement();
                    return;
                default:
                    toFragment = new LostConnectionFragment();
                    tag = "device_lost_connection";
                    break;
            }
        } else if ("homebridge".equalsIgnoreCase(this.deviceType)) {
            if (getActivity() != null) {
                NetworkHelper.getInstance().disconnectIfMyQNetwork(getActivity().getApplicationContext());
            }
            openDeviceManagement();
            return;
        } else {
            // Every other type on the device's network, null included, goes on to choosing a Wi-Fi
            // network.
            toFragment = new SelectNetworkFragment();
            tag = "wifi_select_network";
        }
        pushFragment(toFragment, tag);
    }
}
