package com.veldetro.myq.features.setup.smartgaragehub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;

/**
 * Shown when no learn button colours are known for the chosen brand. Next goes on to locating the
 * opener's learn button.
 */
public final class SmartHubNoColorsFragment extends SetupBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitleRes(R.string.button);
        populateSetupViews(view, R.string.learn_button_colors_not_found, R.drawable.car_in_garage, R.string.Next);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_setup_next) {
            pushFragment(new SmartHubLocateFragment(), "");
        }
    }
}
