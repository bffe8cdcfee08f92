/*
 * Shows three motor-pairing screens in a fixed order, chosen by the step key that onCreate caches:
 * pair to motor, door move warning, then access to motor. Each tap pushes a new
 * SmartHubWarningFragment for the next key. At the last key, the tap calls the hosting
 * AddDeviceActivity's onDeviceMismatch instead of pushing.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.setup.SetupBaseFragment;

public class SmartHubWarningFragment extends SetupBaseFragment {

    /**
     * Set from getStepKey in onCreate, which runs before onCreateView and onClick read it.
     */
    private String stepKey;

    //region Lifecycle Methods

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Switching on a String requires it to be non-null. A key outside the three cases leaves
        // the base view unchanged.
        switch (stepKey) {
            case "sgh_pair_to_motor":
                setTitleRes(R.string.pair_to_motor);
                populateSetupViews(view, R.string.pair_to_motor_instruction, R.drawable.smart_garage_pair_to_motor, R.string.Next);
                // Returning here has the same effect as break; this screen adds no warning note.
                return view;

            case "sgh_door_move_warning":
                setTitleRes(R.string.Warning);
                populateSetupViews(view, R.string.Door_Will_Move_Warning, R.drawable.caution_door, R.string.Next);
                setWarningNote(view, R.string.warning_door_in_close_position);
                break;

            case "sgh_access_to_motor":
                setTitleRes(R.string.motor);
                populateSetupViews(view, R.string.access_to_motor, R.drawable.garage_ladder_motor_highlighted, R.string.Next);
                setWarningNote(view, R.string.access_to_motor_note);
                break;
        }

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stepKey = getStepKey();
    }
    //endregion

    @Override
    public void onClick(View view) {
        Fragment fragment = null;
        // Shadows the field and holds the next key, while the switch below reads the field through
        // this.
        String stepKey = "";

        switch (this.stepKey) {

            case "sgh_pair_to_motor":
                stepKey = "sgh_door_move_warning";
                fragment = new SmartHubWarningFragment();
                break;

            case "sgh_door_move_warning":
                stepKey = "sgh_access_to_motor";
                fragment = new SmartHubWarningFragment();
                break;

            case "sgh_access_to_motor":
                // Skipped when the fragment is detached. The cast requires the host to be
                // AddDeviceActivity.
                if (getActivity() != null)
                {
                    ((AddDeviceActivity)getActivity()).onDeviceMismatch();
                }
                return;

            // Unknown keys push nothing, so the fragment and key stay unused.
            default:
                return;
        }

        pushFragment(fragment, stepKey);
    }
}
