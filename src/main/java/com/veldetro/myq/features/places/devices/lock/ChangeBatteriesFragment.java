/*
 * Final screen of a lock battery flow: shows the change-batteries image with a hint to pull the
 * ribbon, and its Next button finishes the host activity. The fragment itself is the click
 * listener, which is why onClick checks the view id.
 */
package com.veldetro.myq.features.places.devices.lock;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;

import java.util.HashMap;

public final class ChangeBatteriesFragment extends SetupBaseFragment {
    private HashMap _$_findViewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lock_settings_flow, container, false);
        setToolbarShown(true);
        setBackButtonEnabled(true);
        setTitleRes(R.string.change_batteries);
        ((Button) view.findViewById(R.id.button_setup_next)).setOnClickListener(this);
        TextView textSetupMessage = (TextView) view.findViewById(R.id.text_setup_message);
        textSetupMessage.setText(getString(R.string.pull_ribbon_for_easy_removal));
        ((ImageView) view.findViewById(R.id.image_setup_device_state)).setImageResource(R.drawable.change_batteries);
        return view;
    }

    public void clearCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_setup_next) {
            FragmentActivity activity = getActivity();
            // getActivity returns null once the fragment is detached, so a late click does nothing
            // instead of throwing.
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
