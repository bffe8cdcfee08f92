package com.veldetro.myq.features.places.devices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.ui.BaseHeaderFragment;

/**
 * Explains the learn step for the chosen device type ("learning_device") before the learn screen.
 */
public class AddDeviceLearnFragment extends BaseHeaderFragment {
	private int pairingMethod;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		pairingMethod = getArguments() != null ? getArguments().getInt("learning_device") : 0;
		addCustomLayout(R.layout.fragment_add_device_learn);
		((ImageView) customView.findViewById(R.id.image_add_device_learn)).setImageResource(pairingMethod == 5 ? R.drawable.gate_learn_button : R.drawable.gdo_learn_button);
		setTitleRes(R.string.LearnExplanationTitle);
		showRightButtonOnly(R.string.Next);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_right) {
			((AddDeviceActivity) getActivity()).showLearnDevice(pairingMethod);
		}
	}
}
