/*
 * Sends the chosen network to the device and routes the user by the result. setDevice must be
 * called before the view is created, because observeProvisionState passes that network to
 * checkConnection and watches the result it returns. A success leads to a success, hub-connected
 * or naming screen, depending on discovery and display name. A failure bumps the shared step
 * counter and shows either a retry screen or a device-specific troubleshooting screen.
 */
package com.veldetro.myq.features.wifi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.FeatureFlags;
import com.veldetro.myq.base.BaseFragment;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.type.GatewayDevice;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.places.WifiResetTroubleFragment;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.setup.smartgaragehub.HubLedColorFragment;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubDeviceConnectedFragment;
import com.veldetro.myq.features.setup.steps.DeviceNameFragment;
import com.veldetro.myq.features.setup.steps.WifiGdoSetupFragment;
import com.veldetro.myq.features.setup.wgdo.RjoSetupFragment;
import com.veldetro.wifi.model.WifiNetwork;

public class ProvisionDeviceFragment extends BaseFragment
{
	private WifiNetwork setDevice;
	private WiFiSetupViewModel viewModel;
	
	public void setDevice(WifiNetwork device)
	{
		setDevice = device;
	}
	
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		viewModel = SetupDeviceActivity.getWiFiSetupViewModel(getBaseActivity());
	}
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.setup_wifi_provision_device, container, false);

		setTitleRes(R.string.Connecting);

		// Gateway and RJO devices get a message that mentions beeps; other devices keep the
		// layout's default text.
		if (viewModel.getDisplayName().equals("wifigdogateway") ||
				viewModel.getDisplayName().equals("wifirjo")) {

			TextView connectionMessage = view.findViewById(R.id.text_device_connecting);
			connectionMessage.setText(R.string.device_connecting_to_network_beeps);
		}
		setBackButtonEnabled(false);
		observeProvisionState();

		return view;
	}

	private void observeProvisionState()
	{
		getFeatureManager().logScreenEvent(getBaseActivity(),
				AnalyticsEvents.FlowEvent.SETUP_WGDO_CONNECTING, AnalyticsEvents.ScreenName.SETUP_WGDO_CONNECTING, viewModel.getDisplayName());
		// The connecting-screen event is logged before the result is observed, once per view
		// creation.
		viewModel.checkConnection(setDevice).observe(this, this::onProvisionStateChanged);
	}
	
	private void onProvisionStateChanged(WiFiSetupViewModel.SetupResult result)
	{
		// Null results are ignored.
		if (result != null)
		{
			if (result.isSuccess())
			{
				navigateAfterProvision(result);
			}
			else
			{
				handleProvisionTimeout();
			}
		}
	}
	
	private void navigateAfterProvision(WiFiSetupViewModel.SetupResult result)
	{
		// Discovered devices go to the success screen regardless of display name; that screen
		// swaps in its Wi-Fi update message for them.
		if (viewModel.isDiscovered())
		{
			pushFragment(new ProvisionSuccessFragment(), "device_provision_success");
		}
		else
		{
			// A display name outside these four cases pushes nothing.
			switch (viewModel.getDisplayName())
			{
				case "smarthub":
				case "hub":
					GatewayDevice gatewayDevice = result.getDevice();
					// The hub counts as connected only when the lock-pairing flag is on and the
					// result carries a reachable device; a null device gives false.
					boolean hubConnected = FeatureFlags.getInstance().isBhubLockPairingEnabled() &&
							gatewayDevice != null && gatewayDevice.isReachable();

					pushFragment(SmartHubDeviceConnectedFragment.newInstance(viewModel.getApSsid(), hubConnected),
							"setup_added_to_wifi");
					break;
				
				case "wifigdogateway":
				case "wifirjo":
					pushFragment(new DeviceNameFragment(), "setup_name_device");
					break;
			}
		}
	}
	
	private void handleProvisionTimeout()
	{
		// The step is incremented before it is read. The counter lives in the shared view model,
		// so failures here and in SelectNetworkFragment add up. Example: a step of 1 after the
		// increment shows the retry screen; a step of 2 for an undiscovered "wifirjo" pushes
		// RjoSetupFragment with true.
		viewModel.incrementStep();
		// Re-enabled so the user can leave this screen after a failed attempt.
		setBackButtonEnabled(true);
		int step = viewModel.getStep();
		if (step <=1)
		{
			pushFragment(new ProvisionTimeoutFragment(), "provision_device_timeout");
		}
		else
		{
			Fragment fragment;
			String backStack;
			if (viewModel.isDiscovered())
			{
				backStack = "change_wifi_error";
				fragment = new WifiResetTroubleFragment();
			}
			else
			{
				switch (viewModel.getDisplayName())
				{
					case "smarthub":
					case "hub":
						backStack = "hub_led_color_status";
						fragment = new HubLedColorFragment();
						break;
					
					case "wifigdogateway":
						backStack = "setup_wgdo_cannot_discover";
						// step > 1 always holds in this branch, so true is passed.
						fragment = WifiGdoSetupFragment.newInstance(step > 1);
						break;
					
					case "wifirjo":
						backStack = "setup_rjo_not_discovered";
						fragment = RjoSetupFragment.newInstance(step > 1);
						break;

					default:
						// Unknown display names push nothing.
						return;
				}
			}
			pushFragment(fragment, backStack);
		}
	}

}
