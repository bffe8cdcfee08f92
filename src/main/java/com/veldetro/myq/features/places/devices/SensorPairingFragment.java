package com.veldetro.myq.features.places.devices;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.setup.SetupBaseFragment;

/**
 * Door sensor check: finds the hub's door opener, clears its old pairing and starts sensor
 * learning, then hands over to the "press the sensor button" screen.
 */
public class SensorPairingFragment extends SetupBaseFragment {
	private DoorSensorCheckViewModel viewModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewModel = ViewModelProviders.of(this).get(DoorSensorCheckViewModel.class);
		viewModel.getLoading().observe(this, loading -> showLoading(Boolean.TRUE.equals(loading)));
		viewModel.getNoVgdosFound().observe(this, v -> getAddDeviceActivity().onDeviceMismatch());
		viewModel.getDiscoveryFailed().observe(this, v -> getAddDeviceActivity().showSmartHubPairing());
		viewModel.getSensorCheckResult().observe(this, ok -> {
			if (Boolean.TRUE.equals(ok)) {
				getAddDeviceActivity().showSensorCommunicating();
			} else {
				getAddDeviceActivity().showSmartHubPairing();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		setTitleRes(R.string.door_sensor);
		populateSetupViews(root, R.string.install_sensor_instruction, R.drawable.test_button_sensor, R.string.Next);
		return root;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_setup_next) {
			viewModel.discoverDevices();
		}
	}

	private void showLoading(boolean loading) {
		if (loading) {
			getBaseActivity().getDialogHelper().showProgress((String) null, getString(R.string.loading));
		} else {
			getBaseActivity().getDialogHelper().dismissAll();
		}
	}

	private AddDeviceActivity getAddDeviceActivity() {
		return (AddDeviceActivity) getActivity();
	}
}
