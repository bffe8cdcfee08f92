/*
 * Shows the lost-connection error during Wi-Fi gateway setup and logs its screen view. The
 * try-again button logs an analytics event and returns to the discovered-device step. The view
 * model is shared with the hosting setup activity, so the gateway name comes from that activity's
 * setup state.
 */
package com.veldetro.myq.features.wifi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.features.setup.SetupDeviceActivity;

public class LostConnectionFragment extends SetupBaseFragment
{
	private WiFiSetupViewModel viewModel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = super.onCreateView(inflater, container, savedInstanceState);
		setToolbarShown(true);
		setToolbarTitle(getString(R.string.Oops_title));
		populateSetupViews(v, R.string.lost_connection, 0, R.string.TryAgain);

		getFeatureManager().logScreenView(getBaseActivity(), AnalyticsEvents.ScreenName.ERROR_WGDO_OOPS_CONNECTION);
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// shares the view model of the hosting setup activity
		if (getActivity() != null)
		{
			viewModel = SetupDeviceActivity.getWiFiSetupViewModel((BaseActivity) getActivity());
		}
	}

	@Override
	public void onClick(View v)
	{
		String gatewayName;
		// The view model stays null when onCreate ran without an activity; the analytics event is
		// then skipped, but the back-stack pop still happens.
		if (viewModel != null)
		{
			gatewayName = viewModel.getDisplayName();
			getFeatureManager().logScreenEvent(getBaseActivity(), AnalyticsEvents.FlowEvent.ERROR_WGDO_OOPS_TRY_AGAIN, AnalyticsEvents.ScreenName.ERROR_WGDO_OOPS_CONNECTION, gatewayName);
		}

		popBackStackTo("setup_device_discovered", true);
	}
}
