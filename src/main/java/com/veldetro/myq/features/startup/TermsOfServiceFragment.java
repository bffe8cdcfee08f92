/*
 * Shows the sign-up terms screen: the license and privacy texts open help pages through
 * HelpNavigator, and the sign-in phrase becomes a link that starts LoginActivity. All handlers use
 * the host activity captured in onCreateView.
 */
package com.veldetro.myq.features.startup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.LinkSpan;
import com.veldetro.myq.features.help.HelpNavigator;
import com.veldetro.myq.features.login.LoginActivity;

public class TermsOfServiceFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Null until onCreateView runs; the cast throws if the fragment sits in an activity that is
	 * not a BaseActivity.
	 */
	private BaseActivity host;

	private void onPrivacyClick(View v)
	{
		HelpNavigator.openPrivacyStatement(host);
	}

	private void onLicenseClick(View v)
	{
		HelpNavigator.openLicenseAndTerms(host);
	}

	private void onSignInClick()
	{
		Intent i = new Intent(host, com.veldetro.myq.features.login.LoginActivity.class);
		startActivity(i);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.signup_terms_of_service, container, false);
		host = (BaseActivity) getActivity();

		view.findViewById(R.id.text_tos_license).setOnClickListener(this);
		view.findViewById(R.id.text_tos_privacy).setOnClickListener(this);
		view.findViewById(R.id.button_tos_agree).setOnClickListener(this);

		final TermsOfServiceFragment fragment = this;
		// A view keeps one click listener, so these two calls replace the ones set above, and
		// clicks on the license and privacy texts reach the private handlers instead of onClick.
		view.<TextView>findViewById(R.id.text_tos_license).setOnClickListener(fragment::onLicenseClick);
		view.<TextView>findViewById(R.id.text_tos_privacy).setOnClickListener(fragment::onPrivacyClick);

		LinkSpan.makeClickable(view.<TextView>findViewById(R.id.text_tos_sign_in), getString(R.string.sign_in), R.color.white, fragment::onSignInClick);

		return view;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.text_tos_license:
				HelpNavigator.openLicenseAndTerms(host);
				break;

			case R.id.text_tos_privacy:
				HelpNavigator.openPrivacyStatement(host);
				break;

			case R.id.button_tos_agree:
				break;

			default:
				break;
		}
	}
}
