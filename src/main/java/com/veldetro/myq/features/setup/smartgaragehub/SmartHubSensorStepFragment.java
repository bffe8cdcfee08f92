/*
 * Drives all the sensor-mounting setup steps from one fragment class, keyed by the step key read
 * in onCreate. onCreateView picks a layout and the title, text, image and button for that key.
 * onClick maps the key to the next key. The chain runs: top panel, then adhesive strips, then
 * either screws (through the link) or attach strips and peel other side, then install sensor. Both
 * mounting paths meet at install sensor, which hands off to SmartHubWarningFragment under
 * "sgh_pair_to_motor".
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SensorSetupFragment;
import com.veldetro.myq.features.setup.SetupBaseFragment;

/**
 * Common fragment for the sensor setup steps.
 */
public class SmartHubSensorStepFragment extends SensorSetupFragment {

    /**
     * Set from getStepKey in onCreate, before onCreateView runs. Both switches use it as a String
     * switch, so a null key throws NullPointerException.
     */
    private String step;

    /**
     * Only the top-panel and install-sensor steps use the parent sensor layout, because only they
     * call showInfoText. Every other key gets the plain setup flow layout. A new step that
     * shows a status row needs a case here as well.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root;
        switch (step) {
            case "sgh_sensor_top_panel":
            case "sgh_sensor_install_sensor":
                // The parent sensor layout holds the status row and info text that these two keys
                // fill in.
                root = super.onCreateView(inflater, container, savedInstanceState);
                break;
            default:
                root = inflater.inflate(R.layout.setup_device_flow, container, false);
                break;
        }
        // Runs for both layouts, so every key's views are filled after inflation.
        setupStepViews(root);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        step = getStepKey();
    }

    @SuppressWarnings("squid:S3776") //suppressing since this is a switch statement
    private void setupStepViews(View root) {
        @StringRes int instructionTextId;
        @DrawableRes int drawableId;
        @StringRes int nextButtonTextId;
        @ColorRes int noteColor;
        switch (step) {
            case "sgh_sensor_top_panel":
                setTitleRes(R.string.top_panel);
                instructionTextId = R.string.sensor_top_panel_instruction;
                drawableId = R.drawable.sensor_garage_location;
                nextButtonTextId = R.string.Next;
                showStatusAndAction(root, instructionTextId, drawableId, nextButtonTextId);
                // The warning note is added only to the top-panel step.
                setWarningNote(root, R.string.sensor_top_panel_warning);
                // The instruction id is reused here for the blue info line shown under the status
                // row.
                instructionTextId = R.string.select_location;
                noteColor = R.color.electric_blue;
                showInfoText(root, instructionTextId, noteColor);
                break;
            case "sgh_sensor_adhesive_strips":
                setTitleRes(R.string.adhesive_strips);
                instructionTextId = R.string.adhesive_strips_instruction;
                drawableId = R.drawable.sensor_peel_strips;
                nextButtonTextId = R.string.Next;
                populateSetupViews(root, instructionTextId, drawableId, nextButtonTextId);
                // Only this step has a link. In onClick the link id picks the screw path, and any
                // other view picks the strip path.
                setLinkText(root, R.string.want_to_use_screws);
                break;
            case "sgh_sensor_mount_with_screws":
                setTitleRes(R.string.mount_with_screws);
                instructionTextId = R.string.mount_with_screws_instruction;
                drawableId = R.drawable.sensor_mount_screws;
                nextButtonTextId = R.string.OK;
                populateSetupViews(root, instructionTextId, drawableId, nextButtonTextId);
                break;
            case "sgh_sensor_attach_strips":
                setTitleRes(R.string.attach_strips);
                instructionTextId = R.string.attach_strips_instruction;
                drawableId = R.drawable.sensor_strips_location;
                nextButtonTextId = R.string.Next;
                populateSetupViews(root, instructionTextId, drawableId, nextButtonTextId);
                break;
            case "sgh_sensor_peel_other_side":
                setTitleRes(R.string.peel_other_side);
                instructionTextId = R.string.peel_other_side_instruction;
                drawableId = R.drawable.sensor_peel_other_side;
                nextButtonTextId = R.string.Next;
                populateSetupViews(root, instructionTextId, drawableId, nextButtonTextId);
                break;
            case "sgh_sensor_install_sensor":
                setTitleRes(R.string.install_sensor);
                instructionTextId = R.string.install_sensor_instruction;
                drawableId = R.drawable.sensor_garage_location_example;
                nextButtonTextId = R.string.Next;
                showStatusAndAction(root, instructionTextId, drawableId, nextButtonTextId);
                // On this step the info line is coloured red.
                instructionTextId = R.string.top_must_face_up;
                noteColor = R.color.red_note;
                showInfoText(root, instructionTextId, noteColor);
                break;
            // An unknown key leaves the plain layout with no title or content set.
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        String nextStep;
        SetupBaseFragment nextFragment;
        // The switch is on the step, not the view id. Any click moves forward, except on the
        // adhesive-strips step, which checks whether the link was tapped.
        switch (step) {
            case "sgh_sensor_top_panel":
                nextFragment = new SmartHubSensorStepFragment();
                nextStep = "sgh_sensor_adhesive_strips";
                break;
            case "sgh_sensor_adhesive_strips":
                if (v.getId() == R.id.text_setup_link) {
                    nextFragment = new SmartHubSensorStepFragment();
                    nextStep = "sgh_sensor_mount_with_screws";
                } else {
                    nextFragment = new SmartHubSensorStepFragment();
                    nextStep = "sgh_sensor_attach_strips";
                }
                break;
            case "sgh_sensor_attach_strips":
                nextFragment = new SmartHubSensorStepFragment();
                nextStep = "sgh_sensor_peel_other_side";
                break;
            case "sgh_sensor_mount_with_screws":
            // Both mounting paths land on the same install-sensor step.
            case "sgh_sensor_peel_other_side":
                nextFragment = new SmartHubSensorStepFragment();
                nextStep = "sgh_sensor_install_sensor";
                break;
            case "sgh_sensor_install_sensor":
                // Leaves this class: the last sensor step hands off to the warning screen.
                nextFragment = new SmartHubWarningFragment();
                nextStep = "sgh_pair_to_motor";
                break;
            // An unknown key does not navigate.
            default:
                return;
        }
        pushFragment(nextFragment, nextStep);
    }
}
