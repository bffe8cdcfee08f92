/*
 * Final setup screen: it shows the device-added title, an "all set" message with a check image and
 * a Finish button, and Finish returns to the places screen.
 */
package com.veldetro.myq.features.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.veldetro.myq.veldetro.R;

public class SetupSuccessFragment extends SetupBaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setToolbarShown(true);
        setToolbarTitle(getString(R.string.DeviceAddedSuccessMessage));
        populateSetupViews(view, R.string.you_are_all_set, R.drawable.check, R.string.Finish);
        Button nextButton = (Button) view.findViewById(R.id.button_setup_next);
        // populateSetupViews has already attached this listener, so this call only sets it again.
        nextButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_setup_next) {
            getBaseActivity().openPlaces();
        }
    }
}
