/*
 * Shows the unplug instructions inside the header layout, titled with the setup string, with a
 * single Try Again button on the right. Tapping it pops the back stack to the entry tagged
 * "smart_hub_SetUp_Error".
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.ui.BaseHeaderFragment;

import java.util.Objects;

public class UnplugErrorFragment extends BaseHeaderFragment implements View.OnClickListener {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The custom layout is added after the base header view exists.
        addCustomLayout(R.layout.fragment_smart_hub_error_unplug_instruction);
        // Throws NullPointerException if getActivity() returns null.
        Objects.requireNonNull(getActivity()).setTitle(R.string.setup);
        showRightButtonOnly(R.string.TryAgain);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Passes the tag of the earlier error step so the user returns there.
        popBackStackTo( "smart_hub_SetUp_Error", true);
    }
}
