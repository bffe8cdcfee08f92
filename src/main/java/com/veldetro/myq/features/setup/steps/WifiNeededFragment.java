/*
 * Shows one setup step telling the user the device needs Wi-Fi, with an OK button. The picture
 * depends on the device display name from the shared setup view model.
 */
package com.veldetro.myq.features.setup.steps;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.wifi.WiFiSetupViewModel;

public class WifiNeededFragment extends SetupBaseFragment
{
    private WiFiSetupViewModel viewModel;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) 
    {
        View view = super.onCreateView( inflater, container, savedInstanceState );
		
		setToolbarTitle( getString( R.string.WiFi ) );

		String deviceDispName = viewModel.getDisplayName();

		// Only the exact display name "wifirjo" picks the rjo picture; any other name gets the
		// garage door opener picture.
		int imageRes = deviceDispName.equals( "wifirjo" ) ? R.drawable.rjo_wifi : R.drawable.gdo_wifi;
		populateSetupViews( view, R.string.GDO_WiFi_Needed, imageRes, R.string.OK );

        return view;
    }

	@Override
	public void onAttach( Context context )
	{
		super.onAttach( context );

		// Fetched in onAttach, which Android runs before onCreateView, so the display name is
		// ready when the view is built.
		viewModel = SetupDeviceActivity.getWiFiSetupViewModel( getBaseActivity() );

	}

}
