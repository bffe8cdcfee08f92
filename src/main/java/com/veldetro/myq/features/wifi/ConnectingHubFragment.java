/*
 * Shows the hub-connecting step of setup: onCreate sets the activity title, and onCreateView
 * builds the base header view, adds the connecting-hub layout into it, and returns the view.
 */
package com.veldetro.myq.features.wifi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.ui.BaseHeaderFragment;

public class ConnectingHubFragment extends BaseHeaderFragment {
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(R.string.Setup);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        addCustomLayout(R.layout.devices_wifi_setup_connecting_hub);
        return view;
    }
}
