/*
 * Shows the software update layout, whose single device-management button closes the hosting
 * activity.
 */
package com.veldetro.myq.features.places.devices;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.veldetro.myq.veldetro.R;

import java.util.Objects;

public class SoftwareUpdateFragment extends Fragment {
	/**
	 * requireNonNull throws NullPointerException if getActivity() yields null, instead of skipping the
	 * finish.
	 */
	private void closeHostActivity(View v){
		Objects.requireNonNull(getActivity()).finish();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Inflated with attachToRoot false, so the fragment manager adds the returned view to the
		// container.
		final View view = inflater.inflate(R.layout.devices_software_update, container, false);
		Button button = view.findViewById(R.id.button_device_managenment);
		// Each click on the button finishes the host through closeHostActivity.
		button.setOnClickListener((v) -> closeHostActivity(v));

		return view;
	}

}
