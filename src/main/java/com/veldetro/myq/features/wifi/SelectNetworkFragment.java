/*
 * Lists the Wi-Fi networks reported by the shared view model and sends the user on to enter a
 * password or provision the device. Each resume re-subscribes to the network list and to the
 * AP-ready event, and pull-to-refresh subscribes to the list again. A non-empty list is shown with
 * an extra hidden "Other" entry at the end. An empty list bumps the shared step counter and routes
 * to a not-found or troubleshooting screen. The "don't see your network" link routes by the same
 * counter without bumping it.
 */
package com.veldetro.myq.features.wifi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.myq.adapter.WifiNetworkAdapter;
import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.base.BaseFragment;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.places.WifiResetTroubleFragment;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.setup.smartgaragehub.HubLedColorFragment;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubNetworkNotFoundFragment;
import com.veldetro.myq.features.setup.steps.WifiGdoSetupFragment;
import com.veldetro.myq.features.setup.wgdo.RjoSetupFragment;
import com.veldetro.wifi.model.WifiNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SelectNetworkFragment extends BaseFragment implements View.OnClickListener
{
	private ListView networkList;
	private TextView selectPrompt;
	private TextView dontSeeLink;
	private View progressLayout;
	private SwipeRefreshLayout swipeRefresh;
	private WiFiSetupViewModel viewModel;

	/**
	 * Backing list for the adapter: the latest networks followed by otherDevice, or empty between
	 * loads.
	 */
	private List<WifiNetwork> networks;
	/**
	 * A hidden placeholder named from R.string.Other and always appended last, so choosing it
	 * takes the password route.
	 */
	private WifiNetwork otherDevice;
	private BaseActivity activity;

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		networks = new ArrayList<>();
		
		// Cast once here and reused for strings, the adapter and analytics.
		activity = (BaseActivity)getActivity();
		otherDevice = new WifiNetwork();
		otherDevice.setSsid(activity.getString(R.string.Other));
		otherDevice.setHidden(true);
		viewModel = SetupDeviceActivity.getWiFiSetupViewModel(activity);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.setup_wifi_select_networks, container, false);

		setToolbarShown(true);
		setToolbarTitle(getString(R.string.Networks));

		swipeRefresh = (SwipeRefreshLayout)view.findViewById(R.id.swiperefresh);
		swipeRefresh.measure(16777215, 16);
		// Refreshing re-observes the devices LiveData; showNetworks stops the spinner when a list
		// arrives.
		swipeRefresh.setOnRefreshListener(this::observeNetworks);

		selectPrompt = (TextView)view.findViewById(R.id.text_select_wifi_network);
		progressLayout = view.findViewById(R.id.layout_setup_progress);

		networkList = (ListView)view.findViewById(R.id.networkListview);
		networkList.setOnItemClickListener((parent, view1, position, id) -> onNetworkItemClick(parent, view1, position, id));
		// The footer takes a list position after the last entry, which is why onNetworkItemClick
		// checks positions against networks.size().
		networkList.addFooterView(new View(activity), null, true);

		dontSeeLink = (TextView)view.findViewById(R.id.text_dont_see_network);
		dontSeeLink.setText(ViewUtils.capitalizeWords(Objects.requireNonNull(getActivity()),
				R.string.Dont_See_Your_Network));
		dontSeeLink.setOnClickListener(this);
		getFeatureManager().logScreenEvent(activity,
				AnalyticsEvents.FlowEvent.SETUP_WGDO_NETWORKS, AnalyticsEvents.ScreenName.SETUP_WGDO_NETWORKS, viewModel.getDisplayName());
		return view;
	}
	
	private void onNetworkItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Example: with two networks plus Other, networks.size() is 3. Positions 0 to 2 select an
		// entry; position 3, the footer, is ignored.
		if (position < networks.size())
		{
			onDeviceSelected(networks.get(position));
		}
	}
	
	private void onDeviceSelected(WifiNetwork device)
	{
		BaseFragment fragment;
		String backStack;
		// Hidden or secured networks need a password first; open ones are provisioned directly.
		// The Other placeholder is hidden, so it always goes to the password screen.
		if (device.isHidden() || device.isSecured())
		{
			fragment = new WifiPasswordFragment();
			((WifiPasswordFragment)fragment).setSetupDevice(device);
			backStack = "wifi_enter_password";
		}
		else
		{
			fragment = new ProvisionDeviceFragment();
			((ProvisionDeviceFragment)fragment).setDevice(device);
			backStack = "setup_provision_device";
		}
		pushFragment(fragment, backStack);
	}
	
	private void onConnectionLost(Void aVoid)
	{
		// Only an AP error on the ready event counts as a lost connection; other events are
		// ignored.
		if (viewModel.isApError())
		{
			pushFragment(new LostConnectionFragment(), "device_lost_connection");
		}
	}
	
	@Override public void onResume()
	{
		super.onResume();
		// Both observers are attached on every resume, so the list and connection state are
		// checked again each time the screen returns.
		observeConnectionLost();
		observeNetworks();
	}
	
	private void observeConnectionLost()
	{
		viewModel.getApReadyEvent().observe(this, this::onConnectionLost);
	}
	
	private void observeNetworks()
	{
		viewModel.getDevices().observe(this, this::onNetworksLoaded);
	}
	
	private void onNetworksLoaded(List<WifiNetwork> list)
	{
		// Results that arrive while the fragment is not added are dropped.
		if (isAdded())
		{
			showNetworks(list);
		}
	}
	
	private void showNetworks(List<WifiNetwork> networks)
	{
		// Everything is hidden and the list emptied first, so a null list leaves a blank screen
		// with the spinner stopped.
		swipeRefresh.setRefreshing(false);
		progressLayout.setVisibility(View.GONE);
		selectPrompt.setVisibility(View.GONE);
		dontSeeLink.setVisibility(View.GONE);
		this.networks.clear();
		networkList.setAdapter(null);
		if (networks != null)
		{
			if (networks.isEmpty())
			{
				showNetworkError();
			}
			else
			{
				this.networks.addAll(networks);
				// otherDevice is appended after the real networks, so it is always the last row.
				this.networks.add(otherDevice);

				WifiNetworkAdapter arrayAdapter = new WifiNetworkAdapter(activity, R.layout.network_item_row, this.networks);
				networkList.setAdapter(arrayAdapter);
				selectPrompt.setText(R.string.Select_WiFi_Network);
				selectPrompt.setVisibility(View.VISIBLE);
				dontSeeLink.setVisibility(View.VISIBLE);
				setTitleRes(R.string.WiFi_Network);
				getFeatureManager().logScreenEvent(activity,
						AnalyticsEvents.FlowEvent.SETUP_WGDO_WIFI_NETWORK, AnalyticsEvents.ScreenName.SETUP_WGDO_WIFI_NETWORK, viewModel.getDisplayName());
			}
		}
	}
	
	private void showNetworkError()
	{
		Fragment fragment;
		String backStack;
		// The counter is shared through the view model and bumped before it is read. Example: if
		// the increment gives 1, the not-found screen is shown. If it gives 2, a discovered device
		// goes to WifiResetTroubleFragment and an undiscovered "wifirjo" goes to RjoSetupFragment
		// with true.
		viewModel.incrementStep();
		if (viewModel.getStep() > 1)
		{
			if (viewModel.isDiscovered())
			{
				backStack = "change_wifi_error";
				fragment = new WifiResetTroubleFragment();
			}
			else
			{
				switch (viewModel.getDisplayName())
				{				
					case "wifigdogateway":
						backStack = "setup_wgdo_cannot_discover";
						fragment = WifiGdoSetupFragment.newInstance(true);
						break;
					
					case "wifirjo":
						backStack = "setup_rjo_not_discovered";
						fragment = RjoSetupFragment.newInstance(true);
						break;
					
					// Any display name other than the two Wi-Fi device types, including the hub
					// names, falls through to the LED color screen.
					default:
						backStack = "hub_led_color_status";
						fragment = new HubLedColorFragment();
						break;
				}
			}
		}
		else
		{
			fragment = new SmartHubNetworkNotFoundFragment();
			backStack = "hub_cannot_find_networks";
		}
		
		pushFragment(fragment, backStack);
	}

	@Override public void onClick(View view)
	{
		// The step counter is read here but not incremented, so tapping the link does not move
		// later scans toward troubleshooting.
		if (viewModel.isDiscovered() && viewModel.getStep() > 1)
		{
			pushFragment(new WifiResetTroubleFragment(), "change_wifi_error");
		}
		else
		{
			pushFragment(new SmartHubNetworkNotFoundFragment(), "hub_cannot_find_networks");
		}
	}
}
