/*
 * Shows the result of sensor pairing, chosen by a boolean passed in through fragment arguments.
 * Success gets a paired message and image, and failure gets an error message with a try-again
 * button. On a tap after success, the hosting AddDeviceActivity takes over, showing the sensor
 * video or its device-mismatch path depending on a feature flag. After failure, the tap pushes the
 * sensor test step instead.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.android.liftmaster.myq.FeatureFlags;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.setup.SetupBaseFragment;

public class SmartHubSensorResultFragment extends SetupBaseFragment {
    
    /**
     * Read from the arguments in onCreateView. It stays false when there are no arguments, so a
     * fragment not built through newInstance behaves as a failed pairing.
     */
    private boolean paired;

    //region Lifecycle Methods

    public static Fragment newInstance(boolean pairingSuccessful) {
        // The key stored here must match the one onCreateView reads back.
        Fragment fragment = new SmartHubSensorResultFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("sensor_pairing_successful", pairingSuccessful);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (getArguments() != null) {
            paired = getArguments().getBoolean("sensor_pairing_successful", false);
        }

        if (paired)
        {
            setTitleRes(R.string.paired);
            populateSetupViews(view, R.string.sensor_paired_to_smart_hub_success, R.drawable.pair_to_smart_hub_sensor_success);
        }
        else
        {
            setTitleRes(R.string.Oops_title);
            populateSetupViews(view, R.string.sensor_unable_to_pair, R.drawable.pair_to_smart_hub_sensor_fail, R.string.TryAgain);
        }

        setBackButtonEnabled(false);

        return view;
    }
    //endregion

    @Override
    public void onClick(View view) {
        // A tap while detached from an activity does nothing.
        if (getActivity() != null) {
            if (paired) {
                if (FeatureFlags.getInstance().isP30xPhase1Enabled()) {
                    ((AddDeviceActivity) getActivity()).showSensorVideo();
                }
                else {
                    ((AddDeviceActivity) getActivity()).onDeviceMismatch();
                }
            }
            else {
                // Pushed under "sgh_test_door_sensor" so that screen can tell which step it is.
                pushFragment(new SmartHubTestSensorFragment(), "sgh_test_door_sensor");
            }
        }
    }
}
