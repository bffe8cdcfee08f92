/*
 * Shows a static screen inflated from fragment_missingneststructure, with no listeners or state,
 * and sets the host's title to the Alerts string when created. AlertTypeListFragment pushes it
 * under TAG when the first subscribed partner is already paired with the current user.
 */
package com.veldetro.myq.features.alerts.options;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.alerts.RulesActivity;

import java.util.Objects;

public class MissingNestStructureFragment extends Fragment {

    public static final String TAG = MissingNestStructureFragment.class.getCanonicalName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the container only supplies layout parameters and the fragment
        // manager adds the view.
        return inflater.inflate(R.layout.fragment_missingneststructure, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws NullPointerException if getActivity() gives null.
        Objects.requireNonNull((RulesActivity) getActivity()).setTitle(R.string.Alerts);
    }
}
