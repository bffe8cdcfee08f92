/*
 * Shows the serial number of the device whose id is held in config, on the screen inherited from
 * DeviceInfoFragment. onCreateView finds the serial text view, makes it visible and reads the
 * serial once. onResume then writes it into the view and switches the window to resize when the
 * keyboard opens, and onStop switches it back to pan. The keyboard callbacks do nothing.
 */
package com.veldetro.myq.features.places.devices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;

public class GatewaySerialFragment extends DeviceInfoFragment {


	private String      gatewaySerial;
	private TextView	serialView;

	@Override
	public void onResume() {
		super.onResume();
		// Resize mode lasts only while the fragment is resumed; onStop restores pan mode.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// This relies on onCreateView having already set serialView and gatewaySerial.
		ViewUtils.setSerialNo( getActivity(), serialView, gatewaySerial);
	}

	@Override
	public void onKeyboardShown() {}

	@Override
	public void onKeyboardHidden() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		getActivity().setTitle(getString(R.string.camera));
		serialView = (TextView) rootView.findViewById(R.id.gateway_serial_number);
		serialView.setVisibility(View.VISIBLE);

		// The serial is read once for each view creation; onResume only shows the stored value.
		Device2 gateway = Device2.findDevice(AppServices.getConfig().getDeviceId());
		gatewaySerial = gateway.getSerialNumber();

		return rootView;
	}

	@Override
	public void onStop() {
		super.onStop();
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
}
