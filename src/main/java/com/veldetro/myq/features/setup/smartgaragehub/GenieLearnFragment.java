/*
 * Shows a note screen with a title, a note text, no icon (the 0 icon id) and a Got It button,
 * which goes back one screen. The map held by the fragment is cleared whenever its view is torn
 * down.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;

import java.util.HashMap;

/**
 * Shows the genie learn note during smart garage hub setup.
 */
public final class GenieLearnFragment extends SetupBaseFragment {

    /**
     * Nothing in this class assigns the map, so it may stay null; clearCache allows for that.
     */
    private HashMap cache;

    /**
     * The base layout is built first, then filled with the title, note and button text.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitleRes(R.string.genie);
        populateSetupViews(view, R.string.genie_learn_note, 0, R.string.Got_It);
        return view;
    }


    /**
     * Empties the map when it exists and does nothing when it is null.
     */
    public void clearCache() {
        HashMap hashMap = this.cache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * The map is cleared after the base class has torn down the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }

    @Override
    public void onClick(View v) {
        // Got It goes back one screen. If getActivity() returns null, nothing happens.
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
