/*
 * Shows reset instructions for the smart hub, with a gear icon set into both step texts. Its Try
 * Again button picks the next place from the host activity and the "wifi_setup" argument. Inside
 * the device-setup activity it increments the shared step count and reopens the blue-light check.
 * Elsewhere it either pops back past the setup-error screen or finishes the activity.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.FeatureFlags;
import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.wifi.WiFiSetupViewModel;
import com.veldetro.myq.ui.BaseHeaderFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Reached from the discovery-failed and setup-error screens.
 */
public class SmartHubResetInstructionFragment extends BaseHeaderFragment implements View.OnClickListener {
    /**
     * Read from the "wifi_setup" argument in onCreateView. It defaults to false when there are no
     * arguments.
     */
    private boolean wifiSetupMode = false;
    /**
     * Obtained in onCreate from the host activity. onClick uses it only when the host is a
     * SetupDeviceActivity.
     */
    private WiFiSetupViewModel viewModel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_smart_garage_reset_instruction, container, false);
        TextView tv_step1 = rootView.findViewById(R.id.text_smart_garage_reset_step_one);
        TextView tv_step2 = rootView.findViewById(R.id.text_smart_garage_reset_step_two);
        TextView tv_oops = rootView.findViewById(R.id.text_oops);
        Button button = rootView.findViewById(R.id.button_smart_garage_reset_try_again);
        button.setOnClickListener(this);

        final List<Drawable> gearDrawables = new ArrayList<>();
        final List<Character> characters = new ArrayList<>();

        if (getArguments() != null) {
            this.wifiSetupMode = getArguments().getBoolean("wifi_setup", false);
        }

        if (getBaseActivity() != null){
            // When the feature flag is off, the activity title is used and the "oops" text is
            // shown. When it is on, the fragment's own toolbar carries the "Sorry" title instead.
            if(!FeatureFlags.getInstance().isP30xPhase1Enabled())
            {
                getBaseActivity().setTitle(R.string.Setup);
                tv_oops.setVisibility(View.VISIBLE);
            }
            else
            {
                getBaseActivity().setupToolbar();
                setToolbarShown(true);
                setToolbarTitle(getString(R.string.Sorry));
            }

            // Both step texts get the same one-item lists: the gear drawable and the '@'
            // character.
            gearDrawables.add(getResources().getDrawable(R.drawable.icon_gear));
            characters.add('@');
            ViewUtils.insertIcons(tv_step1,gearDrawables, characters);
            ViewUtils.insertIcons(tv_step2,gearDrawables, characters);
        }
        return rootView;
    }

    /**
     * Common initialization.
     *
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = SetupDeviceActivity.getWiFiSetupViewModel(getBaseActivity());
    }
    @Override
    public void onClick(View v) {
        // Clicks from any other view are only logged.
        if(v.getId() == R.id.button_smart_garage_reset_try_again)
        {
            if (getActivity() == null) {
                return;
            }

            // The blue-light screen reads this count. Once it is above zero, the blue-light
            // "missing" link opens the device FAQ instead of the green-light step.
            if (getActivity() instanceof SetupDeviceActivity) {
                viewModel.incrementStep();
                getSetupDeviceActivity().openSmartHubBlueLight();
            } else {
                if (!wifiSetupMode) {
                    // Pops inclusively to the "smart_hub_SetUp_Error" entry. This removes the
                    // error screen as well and returns to whatever came before it.
                    popBackStackTo("smart_hub_SetUp_Error", true);
                } else {
                    getActivity().finish();
                }
            }
        }
        else{
            AppLogger.info(this, "no view");
        }
    }
}
