/*
 * Shows the step that asks the user to press the door sensor's test button. Next goes to sensor
 * pairing, and the "no red light" link goes to a battery check.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.places.devices.SensorPairingFragment;
import com.veldetro.myq.features.setup.SetupBaseFragment;

/**
 * Setup step asking the user to press the door sensor's test button.
 */
public class SmartHubTestSensorFragment extends SetupBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        @StringRes int instructionTextId;
        @DrawableRes int drawableId;
        @StringRes int nextButtonTextId;
        setTitleRes(R.string.test_door_sensor);
        instructionTextId = R.string.push_and_release_test_button;
        drawableId = R.drawable.test_button_sensor;
        nextButtonTextId = R.string.Next;
        // The Next label is given to the button, and the setLinkText line below adds the link.
        // These are the two views onClick handles.
        populateSetupViews(root, instructionTextId, drawableId, nextButtonTextId);
        setLinkText(root,  R.string.dont_see_red_light);
        return root;
    }

    @Override
    public void onClick(View v) {
        String nextStep;
        SetupBaseFragment nextFragment;
        // The link is tested first, so a tap on it always goes to the battery check under
        // "sgh_check_tab".
        if (v.getId() == R.id.text_setup_link) {
            nextFragment = new BatteryCheckFragment();
            nextStep = "sgh_check_tab";
        } else if (v.getId() == R.id.button_setup_next) {
            nextFragment = new SensorPairingFragment();
            nextStep = "door_sensor_check";
        } else {
            return;
        }
        pushFragment(nextFragment, nextStep);
    }
}
