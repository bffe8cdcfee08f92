/*
 * Shows a retry message on the base setup layout after provisioning takes too long; its button
 * only dismisses the dialog.
 */
package com.veldetro.myq.features.wifi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;

public class ProvisionTimeoutFragment extends SetupBaseFragment
{
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);

		setToolbarShown(true);
		setBackButtonEnabled(false);
		setTitleRes(R.string.Oops_title);
		populateSetupViews(view, R.string.taking_longer_to_connect_correct_network, 0, R.string.TryAgain);

		return view;
	}
	
	@Override public void onClick(View view)
	{
		// Try Again pushes no new screen; it only dismisses the dialog.
		dismissDialog();
	}
}
