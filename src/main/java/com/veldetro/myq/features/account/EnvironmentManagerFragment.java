/*
 * Settings screen with a single switch that controls whether the environment picker is shown. The
 * switch starts from the stored preference, and each toggle writes the new state and saves
 * preferences at once, so there is no separate save step. The header shows only a Done button, and
 * the fragment's click handler leaves the screen through the host's back handling.
 */
package com.veldetro.myq.features.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppPreferences;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.ui.BaseHeaderFragment;

/**
 * Displays the UI for setting environment settings.
 */
public class EnvironmentManagerFragment extends BaseHeaderFragment {
    public static EnvironmentManagerFragment newInstance() {
        EnvironmentManagerFragment fragment = new EnvironmentManagerFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        addCustomLayout(R.layout.fragment_environment_manager);

        if(getActivity() != null) {
            getActivity().setTitle(R.string.title_environment_manager);
        }

        AppPreferences session = AppServices.getApplication().getPreferences();

        View include = view.findViewById(R.id.include_envmanager_show_env_picker);
        TextView text = include.findViewById(R.id.item_title);
        text.setText(R.string.show_environment_picker);

        final Switch switchEnvPicker = include.findViewById(R.id.switch_button);
        switchEnvPicker.setChecked(session.isShowEnvironmentPicker());
        // The listener reads isChecked from the captured switch instead of the passed boolean;
        // both carry the new state.
        switchEnvPicker.setOnCheckedChangeListener((v, b) -> onEnvPickerToggled(session, switchEnvPicker, v, b));

        showRightButtonOnly(R.string.Done);

        return view;
    }

    private static void onEnvPickerToggled(AppPreferences session, Switch switchEnvPicker, CompoundButton compoundButton, boolean b) {
        session.setShowEnvironmentPicker(switchEnvPicker.isChecked());
        session.save();
    }

    @Override
    public void onClick(View v) {
        // Does nothing once the fragment is detached from its activity.
        if(getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
}
