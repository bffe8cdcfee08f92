/*
 * Shows the setup step that asks whether the hub's blue light is on. The Yes button moves on to
 * the Wi-Fi searching screen. The "don't see it" link goes to one of two places, chosen by the
 * shared Wi-Fi setup view model's step count.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.features.setup.SetupSearchingWifiFragment;

/**
 * Setup step asking whether the hub's blue light is visible.
 */
public class SmartHubBlueLightFragment extends SetupBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        setToolbarShown(true);
        setToolbarTitle(getString(R.string.Blue_Light));
        // The Yes label is passed as the button text. The onClick switch below reacts to that
        // button's id.
        populateSetupViews(root, R.string.Do_you_see_blue_light, R.drawable.smart_hub_blue_light, R.string.Yes);
        setLinkText(root, R.string.Dont_see_blue_light);
        return root;
    }

    /**
     * Only two view ids are handled here. Clicks from any other view do nothing.
     */
    @Override
    public void onClick(View v) {
        Fragment nextFragment;
        String nextStep;
        switch (v.getId()) {

            case R.id.button_setup_next:
                nextFragment = new SetupSearchingWifiFragment();
                nextStep = "setup_searching_devices";
                pushFragment(nextFragment, nextStep);
                break;

            // This is the last case, so it needs no break. It hands off to onBlueLightMissing,
            // which chooses the next screen.
            case R.id.text_setup_link:
                onBlueLightMissing();
        }
    }

    /**
     * Does nothing when no setup activity is attached.
     */
    private void onBlueLightMissing() {
        if (getSetupBaseActivity() != null) {
            // The reset-instruction screen increments this count before it reopens the blue-light
            // step. So once the count is above zero, a second miss opens the device FAQ for
            // "smarthub" instead of the green-light check.
            if (getWiFiViewModel().getStep() > 0) {
                getSetupBaseActivity().openDeviceFaq("smarthub");
            } else {
                Fragment nextFragment = new SmartHubGreenLightFragment();
                String nextStep = "sgh_green_light_shown";
                pushFragment(nextFragment, nextStep);
            }
        }
    }

}
