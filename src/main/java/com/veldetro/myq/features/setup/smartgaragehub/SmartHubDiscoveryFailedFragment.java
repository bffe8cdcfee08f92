/*
 * Shows the failure screen reached when the hub cannot be discovered or added. Its text depends on
 * the step key it was pushed with. Any click leads to the reset instructions.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;

/**
 * Fragment that Shows error when discovery failed
 */
public class SmartHubDiscoveryFailedFragment extends SetupBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        setToolbarShown(true);

        // The green-light screen pushes this fragment with the key "sgh_cannot_add_device". Any
        // other key, or none, shows the generic "sorry" message with an OK button.
        if (getStepKey() != null && getStepKey().equals("sgh_cannot_add_device")) {
            setTitleRes(R.string.Oops_title);
            // No button-text argument is passed in this branch, unlike the else branch.
            populateSetupViews(root, R.string.cannot_add_myq_device, 0);
        } else {
            setToolbarTitle(getString(R.string.Sorry));
            populateSetupViews(root, R.string.sorry_couldnt_discover_msg, 0, R.string.OK);
        }
        return root;
    }

    /**
     * The clicked view is ignored. Every click opens the reset-instruction screen.
     */
    @Override
    public void onClick(View v) {
        pushFragment(new SmartHubResetInstructionFragment(), "sgh_reset_device");
    }
}
