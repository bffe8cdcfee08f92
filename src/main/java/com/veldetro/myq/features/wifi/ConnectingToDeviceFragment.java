/*
 * Starts the connection to the device's access point when the view is created and decides where
 * setup goes on each AP-ready event. If the view model reports being in the app, the device is
 * checked against the name captured in onCreate. A match logs analytics and moves on; a mismatch
 * dismisses the dialog and notifies the host's listener. An AP error instead logs an error event
 * and sends the setup activity back to the setup step. onCreate must run before onCreateView,
 * because the observer relies on the viewModel and setupType it stores.
 */
package com.veldetro.myq.features.wifi;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.base.BaseFragment;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.setup.SetupWhatYouNeedFragment;

public class ConnectingToDeviceFragment extends SetupBaseFragment
{
	private DeviceMismatchListener mismatchListener;
	private BaseActivity activity;
	/**
	 * Taken from viewModel.getDeviceType() and passed to connect.
	 */
	private String setupType;
	/**
	 * Display name captured in onCreate; it is later compared with the display name reported at
	 * event time.
	 */
	private String deviceType;
	private WiFiSetupViewModel viewModel;
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.setup_connecting_to_device, container, false);
		setToolbarShown(false);
		ImageButton cancel = (ImageButton)view.findViewById(R.id.image_setup_cancel);
		cancel.setOnClickListener(this::onCancelClicked);
		
		observeConnectionState();
		
		return view;
	}
	
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activity = getBaseActivity();
		//noinspection ConstantConditions
		viewModel = SetupDeviceActivity.getWiFiSetupViewModel(getBaseActivity());
		setupType = viewModel.getDeviceType();
		deviceType = viewModel.getDisplayName();
	}
	
	@Override public void onAttach(Context context)
	{
		super.onAttach(context);
		// Every host that implements DeviceMismatchListener (SetupDeviceActivity,
		// SetupGetStartedActivity) is told about a mismatch. Elsewhere it stays null.
		if (context instanceof ConnectingToDeviceFragment.DeviceMismatchListener)
		{
			mismatchListener = (ConnectingToDeviceFragment.DeviceMismatchListener)context;
		}
	}
	
	private void observeConnectionState()
	{
		// The connection is started first. Each AP-ready event then reaches
		// onConnectionStateChanged while this fragment's lifecycle is active.
		viewModel.connect(setupType);
		viewModel.getApReadyEvent().observe(this, this::onConnectionStateChanged);
	}
	
	private void onConnectionStateChanged(Void event)
	{
		// Events where neither isInApp nor isApError holds are ignored.
		if (viewModel.isInApp())
		{
			if (isExpectedDevice())
			{
				proceedToNextStep();
			}
			else
			{
				dismissDialog();
				if (mismatchListener != null)
				{
					mismatchListener.onDeviceMismatch();
				}
			}
		}
		else if (viewModel.isApError())
		{
			getFeatureManager().logScreenEvent(activity,
					AnalyticsEvents.FlowEvent.ERROR_WGDO_CONNECTING_TO_DEVICE, AnalyticsEvents.ScreenName.ERROR_WGDO_CONNECTING_TO_DEVICE, viewModel.getDisplayName());
			getSetupBaseActivity().navigateToSetupStep(deviceType, true);
		}
	}
	
	private void proceedToNextStep()
	{
		getFeatureManager().logScreenEvent(activity,
				AnalyticsEvents.FlowEvent.SETUP_WGDO_CONNECTING_TO_DEVICE, AnalyticsEvents.ScreenName.SETUP_WGDO_CONNECTING_TO_DEVICE, viewModel.getDisplayName());
		dismissDialog();
		BaseFragment fragment;
		String backStack;
		// An empty captured name sends setup back to the what-you-need screen instead of network
		// selection.
		if (TextUtils.isEmpty(deviceType))
		{
			fragment = new SetupWhatYouNeedFragment();
			backStack = "setup_get_started";
		}
		else
		{
			fragment = new SelectNetworkFragment();
			backStack = "wifi_select_network";
		}
		pushFragment(fragment, backStack);
	}
	
	private boolean isExpectedDevice()
	{
		// && binds tighter than ||, so there are three alternatives: an empty expected name
		// accepts any device; an expected "smarthub" accepts a reported "hub"; otherwise the names
		// must match exactly. Example: captured "smarthub" with reported "hub" gives true;
		// captured "wifirjo" with reported "hub" gives false.
		return TextUtils.isEmpty(deviceType) ||
				deviceType.equals("smarthub") && viewModel.getDisplayName().equals("hub") ||
				viewModel.getDisplayName().equals(deviceType);
	}
	
	private void onCancelClicked(View view)
	{
		activity.onBackPressed();
	}
	
	public interface DeviceMismatchListener {
		void onDeviceMismatch();
	}
}
