package com.veldetro.myq.features.setup.smartgaragehub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;

public class SmartHubPullTabSensorFragment extends SetupBaseFragment {
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View onCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
        setTitleRes(R.string.remove_tab);
        populateSetupViews(onCreateView, R.string.pull_tab_on_sensor, R.drawable.pull_tab_sensor, R.string.Next);
        // Empties the shared state value each time this view is built.
        AppServices.getConfig().setValue("");
        return onCreateView;
    }

    @Override
    public void onClick(View view) {
        // Advances only when getActivity() returns non-null. Otherwise the tap does nothing.
        if (getActivity() != null) {
            pushFragment(new SmartHubTestSensorFragment(), "sgh_test_door_sensor");
        }
    }
}
