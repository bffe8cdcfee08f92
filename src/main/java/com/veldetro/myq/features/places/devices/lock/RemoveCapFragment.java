/*
 * Middle step of the lock flow: reuses the lock_settings_flow layout with only the remove-cap
 * title set, and Next pushes ChangeBatteriesFragment.
 */
package com.veldetro.myq.features.places.devices.lock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;

import java.util.HashMap;

public final class RemoveCapFragment extends SetupBaseFragment {
    private HashMap _$_findViewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lock_settings_flow, container, false);
        setToolbarShown(true);
        setBackButtonEnabled(true);
        setTitleRes(R.string.remove_cap);
        ((Button) view.findViewById(R.id.button_setup_next)).setOnClickListener(this);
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
        // ChangeBatteriesFragment shares this layout and button id, but there Next finishes the
        // activity while here it advances one step.
        if (v.getId() == R.id.button_setup_next) {
            pushFragment(new ChangeBatteriesFragment(), "lock_settings_change_batteries");
        }
    }
}
