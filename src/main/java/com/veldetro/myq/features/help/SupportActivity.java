/*
 * Support screen with call and email buttons. A tap records the contact method, shows a cancelable
 * progress overlay and asks the server config for the matching contact resource, with this
 * activity as the callback. The returned string is then dialed once CALL_PHONE is granted, or used
 * as the email recipient. contactMethod and requestPending are shared by onClick and the
 * callbacks: requestPending blocks further taps while a request runs and makes a payload arriving
 * after cancel be ignored.
 */
package com.veldetro.myq.features.help;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.client.UserApi;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.network.DialogHelper;
import com.veldetro.myq.network.MessageHelper;

import java.util.Date;
import java.util.List;
import java.util.Objects;

public class SupportActivity extends SessionActivity implements View.OnClickListener, UserApi.RegionContentCallback {
	private Button callButton;
	private Button emailButton;
	private MessageHelper loadingOverlay;
	/**
	 * Empty until the first tap, and a payload arriving with an empty method does nothing.
	 */
	private String contactMethod = "";
	private boolean requestPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.support);
		loadingOverlay = new MessageHelper(this);
		callButton = (Button) findViewById(R.id.call_tech_support);
		callButton.setOnClickListener(this);
        emailButton = (Button) findViewById(R.id.email_liftmaster);
        emailButton.setText(R.string.veldetro_Email);
        emailButton.setOnClickListener(this);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.veldetro_Support);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The bottom slide-out mirrors the slide-in used when this screen is opened.
		overridePendingTransition(R.anim.non_move, R.anim.slide_out_bottom);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar up button goes through onBackPressed, so it plays the same exit
		// animation.
		if (item.getItemId() != android.R.id.home) {
			return super.onOptionsItemSelected(item);
		}
		onBackPressed();
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		Date now = new Date();
		// Stores the pause time in milliseconds as the last activity time.
		AppServices.getPreferences().setLastActive(now.getTime());
	}

	/**
	 * Runs when the loading overlay is cancelled: it hides the overlay, clears the pending flag
	 * and cancels the server request, so a late payload is dropped.
	 */
	private void isGpsDisabled() {
		loadingOverlay.dismissAll();
		requestPending = false;
		AppServices.getServerConfig().cancelRequests();
	}

	@Override
	public void onRegionContent(String errorMsg, String status) {
		loadingOverlay.dismissAll();
		// Clearing the flag lets the user tap again after an error; this callback does not check
		// requestPending first.
		requestPending = false;
		if (errorMsg == null || errorMsg.isEmpty()) {
			errorMsg = getString(R.string.NoNetworkError);
		}
		DialogHelper.getInstance().showMessage(this, errorMsg);
	}

	@Override
	public void onRegionContentPayload(String tag, String endpoint, String phoneNumber) {
		// A payload arriving after the overlay was cancelled is dropped.
		if (!requestPending) {
			return;
		}
		loadingOverlay.dismissAll();
		requestPending = false;
		// The payload parameter is named phoneNumber, but in the email case it carries the email
		// address.
		if (contactMethod.equals("phone")) {
			// Ask for the call permission before dialing
            requestPermissions(new String[] {Manifest.permission.CALL_PHONE},
					integer -> SupportActivity.this.onCallPermissionResult(phoneNumber, integer));
		} else if (contactMethod.equals("email")) {
			emailSupport(phoneNumber);
		}
	}

	private void onCallPermissionResult(String phoneNumber, int result) {
		// A denied permission ends quietly, with no dial and no message.
		if (result == PackageManager.PERMISSION_GRANTED) {
			dialPhone(phoneNumber);
		}
	}

	private void dialPhone(String phoneNumber) {
		try {
			String uri = "tel:" + phoneNumber;
			// Any exception, such as no app to handle the dial, is logged instead of crashing the
			// screen.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(uri)));
		} catch (Exception ex) {
			AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(ex));
		}
	}

	private void emailSupport(String targetEmailAddress) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{targetEmailAddress});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.veldetro_SupportEmailSubject));
		PackageManager packageManager = getPackageManager();
		List<ResolveInfo> activities;
		// From API 23, MATCH_ALL also returns handlers that are not marked as defaults, so the
		// count below reflects every mail-capable app.
		if (Build.VERSION.SDK_INT >= 23) {
			activities = packageManager.queryIntentActivities(emailIntent, PackageManager.MATCH_ALL);
		} else {
			activities = packageManager.queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
		}
		// With more than one handler, the user picks one from a chooser; otherwise the intent
		// starts directly, and only if resolveActivity finds a handler, so with none nothing
		// happens.
		boolean multipleApps = activities.size() > 1;
		if (multipleApps) {
			// let the user pick the mail app
			Intent openInChooser = Intent.createChooser(emailIntent, getString(R.string.gdpr_app_chooser));
			startActivity(openInChooser);
		} else {
			ComponentName cn = emailIntent.resolveActivity(packageManager);
			if (cn != null) {
				startActivity(emailIntent);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Ignores taps while a request is outstanding, so only one contact lookup runs at a time.
		if (requestPending) {
			return;
		}
		if (view == callButton) {
			contactMethod = "phone";
			requestPending = true;
			// isGpsDisabled is passed as the overlay's cancel action.
			loadingOverlay.showProgress(0, R.string.loading, SupportActivity.this::isGpsDisabled);
			// The readable resource string is the endpoint and "veldetro" is the tag; the answer
			// arrives in this activity's callbacks.
			AppServices.getServerConfig().getContent(getString(R.string.ReadableSupportPhoneNumber), "veldetro", SupportActivity.this);
		} else if (view == emailButton) {
			contactMethod = "email";
			requestPending = true;
			loadingOverlay.showProgress(0, R.string.loading, SupportActivity.this::isGpsDisabled);
			AppServices.getServerConfig().getContent(getString(R.string.SupportEmailAddress), "veldetro", SupportActivity.this);
		}
	}
}
