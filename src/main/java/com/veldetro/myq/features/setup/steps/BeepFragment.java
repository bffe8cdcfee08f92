/*
 * Asks the user to confirm they heard the device beep during Wi-Fi setup, then routes to the next
 * step based on the answer. onAttach fetches the shared setup view model from the hosting
 * activity, and onCreateView later reads its display name to pick the message and image.
 * Confirming pushes the connecting screen or the searching screen, depending on whether the view
 * model reports the device as discovered. The link sends the activity back to the setup step for
 * that display name, and both handled clicks then log an analytics screen event.
 */
package com.veldetro.myq.features.setup.steps;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.setup.SetupDeviceBaseActivity;
import com.veldetro.myq.features.setup.SetupSearchingWifiFragment;
import com.veldetro.myq.features.wifi.ConnectingToDeviceFragment;
import com.veldetro.myq.features.wifi.WiFiSetupViewModel;

public class BeepFragment extends SetupBaseFragment {

    /**
     * Shared with the activity and the other setup steps. It is set in onAttach, so it stays null
     * if the fragment attaches without an activity.
     */
    private WiFiSetupViewModel viewModel;
    private SetupDeviceBaseActivity setupActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = super.onCreateView(inflater, container, savedInstanceState);
        setToolbarShown(true);
        setToolbarTitle(getString(R.string.Beep));

        int messageId;
        int imageId;
        // Only the exact display name "wifirjo" selects the alternate text and picture; any other
        // name, including a different letter case, gets the default pair.
        String productName = viewModel.getDisplayName();
        if (productName.equals("wifirjo")) {
            messageId = R.string.heard_rjo_beep;
            imageId = R.drawable.rjo_beep;
        } else {
            messageId = R.string.heard_gdo_beep;
            imageId = R.drawable.gdo_beep;
        }

        // onClick tells the Yes button from the not-heard link by their view ids.
        populateSetupViews(layout, messageId, imageId, R.string.Yes);
        setLinkText(layout,R.string.Didnt_hear_beep);

        return layout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached so that onClick can later navigate and log through the same activity.
        setupActivity = (SetupDeviceBaseActivity) getActivity();
        if (setupActivity != null) {
            viewModel = SetupDeviceActivity.getWiFiSetupViewModel(setupActivity);
        }
    }

    @Override
    public void onClick(View view) {

        AnalyticsEvents.FlowEvent flowEvent;
        AnalyticsEvents.ScreenName screenName;

        int id = view.getId();

        if (id == R.id.button_setup_next) {

            flowEvent = AnalyticsEvents.FlowEvent.SETUP_WGDO_BEEP;
            screenName = AnalyticsEvents.ScreenName.SETUP_WGDO_BEEP;

            SetupBaseFragment nextFrag;
            String fragmentTag;

            // A device that is already discovered skips the Wi-Fi search and goes straight to
            // connecting.
            if (viewModel.isDiscovered()) {
                nextFrag = new ConnectingToDeviceFragment();
                fragmentTag = "setup_connecting_device";
            } else {
                nextFrag = new SetupSearchingWifiFragment();
                fragmentTag = "setup_searching_devices";
            }

            pushFragment(nextFrag, fragmentTag);

        } else if (id == R.id.text_setup_link) {

            // Sends the user back to the setup step chosen by the display name instead of
            // advancing.
            setupActivity.navigateToSetupStep(viewModel.getDisplayName(), false);

            flowEvent = AnalyticsEvents.FlowEvent.FLOW_CHANGE_ERROR;
            screenName = AnalyticsEvents.ScreenName.ERROR_WGDO_BEEP;
        } else {
            // Clicks on any other view return here, so nothing is logged because no event or
            // screen name was picked.
            return;
        }

        // Runs after navigation has started, so the logged event records the path already taken.
        getFeatureManager().logScreenEvent(setupActivity, flowEvent, screenName, viewModel.getDisplayName());
    }
}
