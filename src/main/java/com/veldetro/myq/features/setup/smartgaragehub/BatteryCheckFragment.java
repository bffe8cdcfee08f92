/*
 * Fills the shared setup screen with a title, a sensor icon, an instruction text and an OK button
 * through populateSetupViews.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;

public class BatteryCheckFragment extends SetupBaseFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The base class builds the layout first; populateSetupViews then writes into the views of
        // that returned layout.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitleRes(R.string.check_tab);
        int iconDrawable = R.drawable.check_tab_sensor;
        int actionButtonString = R.string.OK;
        int instructionText = R.string.remove_battery_check_debris;
        populateSetupViews(view, instructionText, iconDrawable, actionButtonString);
        return view;
    }
}
