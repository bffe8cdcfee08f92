/*
 * Shows the wall-control step of Wi-Fi opener setup and sends the user on to the next screen.
 * onCreateView fills in the step and logs the screen view. It then asks the Wi-Fi setup view model
 * whether the device was discovered, and either swaps back navigation for an exit menu or shows a
 * link for a wall control that looks different. onClick pushes the Wi-Fi-needed screen for that
 * link. For Next it logs the wall control model and pushes the instruction fragment.
 */
package com.veldetro.myq.features.setup.wgdo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.setup.steps.WallControlInstructionFragment;
import com.veldetro.myq.features.setup.steps.WifiNeededFragment;

public class WallControlSetupFragment extends SetupBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        setToolbarTitle(getString(R.string.Wall_Control_Title));
        populateSetupViews(rootView, R.string.Locate_wall_control, R.drawable.wall_control_880lm);
        getFeatureManager().logScreenEvent(getBaseActivity(), AnalyticsEvents.FlowEvent.SETUP_WGDO_WALL_CONTROL, AnalyticsEvents.ScreenName.SETUP_WGDO_WALL_CONTROL, "wifirjo");

        // Once the device was discovered, back navigation is disabled and the alternative link
        // text is not set.
        if (SetupDeviceActivity.getWiFiSetupViewModel(getBaseActivity()).isDiscovered()) {
            setBackButtonEnabled(false);
            setHasOptionsMenu(true);
        } else {
            setLinkText(rootView, R.string.Wall_Control_Looks_Different);
        }
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared before inflating, so it holds only the items from menu_exit,
        // whatever was added before.
        menu.clear();
        MenuInflater inflater = new MenuInflater(getBaseActivity());
        inflater.inflate(R.menu.menu_exit, menu);
    }

    @Override
    public void onClick(View v) {
        Fragment frag;
        String tag;
        // Any view other than the link or the Next button returns without pushing a screen.
        switch(v.getId()) {
            case R.id.text_setup_link:
                frag = new WifiNeededFragment();
                tag = "wifi_opener_needed";
                break;
            case R.id.button_setup_next:
                // Logs the 880LM wall control model, matching the picture shown, before moving on.
                getFeatureManager().logWallControlEvent(AnalyticsEvents.FlowEvent.SETUP_WGDO_WALL_CONTROL, AnalyticsEvents.WallControlModel.WC_880LM, "wifirjo");
                frag = WallControlInstructionFragment.newInstance(1);
                tag = "wgdo_wall_control_instruction";
                break;
            default:
                return;
        }

        pushFragment(frag, tag);
    }
}
