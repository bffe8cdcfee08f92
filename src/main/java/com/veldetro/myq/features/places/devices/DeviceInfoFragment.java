package com.veldetro.myq.features.places.devices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.features.places.EditGatewayNameFragment;

/**
 * Edits the name of the device selected in the app config (rather than the gateway). While the
 * soft keyboard is up the button bar is hidden.
 */
public class DeviceInfoFragment extends EditGatewayNameFragment implements ViewUtils.KeyboardListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		getActivity().setTitle(R.string.EditDeviceNameNavLabel);
		ViewUtils.addKeyboardListener(view, this);
		return view;
	}

	@Override
	public void onKeyboardShown() {
		buttonBar.setVisibility(View.GONE);
	}

	@Override
	public void onKeyboardHidden() {
		buttonBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected String getGatewayId() {
		return AppServices.getConfig().getDeviceId();
	}

	@Override
	protected int getDeviceAttribute() {
		Device2 device = Device2.findDevice(getGatewayId());
		return device != null ? device.getRank() : AppServices.getConfig().getDeviceAttribute();
	}
}
