/*
 * Overlay screen of the multi-user onboarding whose single skip button finishes the hosting
 * activity, with no analytics or preference changes.
 */
package com.veldetro.myq.features.splashscreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.veldetro.myq.veldetro.R;

public class MultiuserSkipFragment extends Fragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.mu_onboarding_overlay, container, false);
        final MultiuserSkipFragment fragment = this;

        ((Button) view.findViewById(R.id.button_mu_onboarding_skip)).setOnClickListener(view1 -> fragment.onSkipClicked(view1));

        return view;
    }

    private void onSkipClicked(View view)
    {
        // Finishes the host activity, which closes this overlay with it.
        getActivity().finish();
    }
}
