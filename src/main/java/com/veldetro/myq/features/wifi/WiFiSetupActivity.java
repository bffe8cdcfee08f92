/*
 * Hosts the Wi-Fi setup flow, starting at the network selection screen. It ties the shared setup
 * view model's broadcast receiver to this activity's lifetime, registering it in onCreate and
 * unregistering it in onDestroy.
 */
package com.veldetro.myq.features.wifi;

import android.os.Bundle;

import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.setup.SetupDeviceBaseActivity;

public class WiFiSetupActivity extends SetupDeviceBaseActivity
{
	private WiFiSetupViewModel viewModel;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		viewModel = SetupDeviceActivity.getWiFiSetupViewModel(this);
		viewModel.registerReceiver2();

		// Without extras, the device type and display name keep the view model's earlier values.
		if (getIntent().getExtras() != null)
		{
			String deviceSsid = getIntent().getStringExtra("device_ssid");

			viewModel.setDeviceType(deviceSsid);

			String type = getIntent().getStringExtra("device_type");
			viewModel.setDisplayName(type);
		}

		setupToolbar();
		setContentFragment(new SelectNetworkFragment(), "wifi_select_network");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		viewModel.unregisterReceiver2();
	}
}
