/*
 * Shows the setup step that asks whether the hub's green light is solid. Yes leads to
 * serial-number registration, and the link leads to the discovery-failed screen. Both paths share
 * a single pushFragment call at the end.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SetupSerialNumberFragment;
import com.veldetro.myq.features.setup.SetupBaseFragment;

/**
 * Setup step asking whether the solid green light is visible.
 */
public class SmartHubGreenLightFragment extends SetupBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        setToolbarTitle(getString(R.string.Green_Light_Title));
        populateSetupViews(root, R.string.Solid_Green_Light_Msg, R.drawable.smart_garage_green_light, R.string.Yes);
        setLinkText(root, R.string.Dont_See_Green_Light_Msg);
        return root;
    }

    @Override
    public void onClick(View v) {
        Fragment nextFragment;
        String nextStep;
        switch (v.getId()) {

            case R.id.button_setup_next:
                // The "smarthub" argument is the same device key that the blue-light screen uses
                // for its FAQ lookup.
                nextFragment = SetupSerialNumberFragment.newInstance("smarthub");
                nextStep = "setup_register_device";
                break;

            case R.id.text_setup_link:
                // This step key makes SmartHubDiscoveryFailedFragment show its "cannot add device"
                // text instead of the generic one.
                nextFragment = new SmartHubDiscoveryFailedFragment();
                nextStep = "sgh_cannot_add_device";
                break;

            // Returning here keeps nextFragment unassigned from reaching pushFragment when an
            // unknown view is clicked.
            default:
                return;
        }
        pushFragment(nextFragment, nextStep);
    }
}
