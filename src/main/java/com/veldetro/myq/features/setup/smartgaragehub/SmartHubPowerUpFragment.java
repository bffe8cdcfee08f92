/*
 * Shows the setup step that tells the user to plug in the hub. Any click leads to the blue-light
 * check.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;

/**
 * Setup step asking the user to power up the hub.
 */
public class SmartHubPowerUpFragment extends SetupBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        setToolbarShown(true);
        setToolbarTitle(getString(R.string.Power_Up));
        // No button-text argument is passed here, unlike the later steps.
        populateSetupViews(root, R.string.Power_Up_Message, R.drawable.hub_smart_garage_plug);
        return root;
    }

    @Override
    public void onClick(View v) {
        // Any clicked view advances. The step key "sgh_check_blue_light" names the next screen.
        pushFragment(new SmartHubBlueLightFragment(), "sgh_check_blue_light");
    }
}
