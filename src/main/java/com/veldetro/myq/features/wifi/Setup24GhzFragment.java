/*
 * Shows the 2.4 GHz notice as a setup dialog with a single OK button, and a click on it dismisses
 * the dialog.
 */
package com.veldetro.myq.features.wifi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;

public class Setup24GhzFragment extends SetupBaseFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = super.onCreateView(inflater, container, savedInstanceState);
		setTitleRes(R.string.title_2_4GHz);
		populateSetupViews(v, R.string.setup_2_4GHz_message, 0, R.string.OK);
		return v;
	}

	@Override
	public void onClick(View view)
	{
		dismissDialog();
	}
}
