/*
 * Shows the final success screen and ends setup when Finish is tapped. For devices the view model
 * marks as discovered, the message is replaced with the Wi-Fi update text and Finish closes the
 * setup activity. Otherwise Finish opens places. The completion event is logged first in both
 * cases.
 */
package com.veldetro.myq.features.wifi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.features.setup.SetupDeviceActivity;

public class ProvisionSuccessFragment extends SetupBaseFragment implements View.OnClickListener
{
	private WiFiSetupViewModel viewModel;
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.setup_provision_success, container, false);

		viewModel = SetupDeviceActivity.getWiFiSetupViewModel(getBaseActivity());

		setToolbarShown(true);
		setTitleRes(R.string.Success);
		setBackButtonEnabled(false);

		View finish = view.findViewById(R.id.button_finish);
		finish.setOnClickListener(this);

		if (viewModel.isDiscovered())
		{
			TextView successMessage = view.findViewById(R.id.text_sucees_message);
			successMessage.setText(R.string.update_wifi_message);
		}
		return view;
	}

	@Override public void onClick(View view)
	{
		getFeatureManager().logScreenEvent(getBaseActivity(),
				AnalyticsEvents.FlowEvent.SETUP_WGDO_COMPLETE, AnalyticsEvents.ScreenName.SETUP_WGDO_COMPLETE, viewModel.getDisplayName());
		// When the setup activity is unavailable, nothing happens beyond the analytics log.
		if (getSetupBaseActivity() != null)
		{
			if (viewModel.isDiscovered())
			{
				getSetupBaseActivity().finish();
			}
			else
			{
				getSetupBaseActivity().openPlaces();
			}
		}
	}
}
