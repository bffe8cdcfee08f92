/*
 * Shows sensor help content in a WebView under a header bar whose only button retries device
 * setup. Each onStart marks the fragment active and asks the server config for content, passing
 * itself as the callback; onStop clears the flag, so replies that arrive while stopped are
 * dropped. A payload URL is loaded into the WebView unless that page is already showing, and an
 * error reply is shown as a dialog. The retry button sends the host AddDeviceActivity to an
 * explanation screen picked by its edit flow, then finishes it.
 */
package com.veldetro.myq.features.places.devices;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.client.UserApi;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.network.DialogHelper;
import com.veldetro.myq.ui.BaseHeaderFragment;

public class SensorErrorFragment extends BaseHeaderFragment implements UserApi.RegionContentCallback {
	private WebView webView;
	private AddDeviceActivity activity;
	/**
	 * Set only between onStart and onStop; both server callbacks return at once while it is false,
	 * so a late reply neither loads a page nor shows a dialog.
	 */
	private boolean active = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		addCustomLayout(R.layout.fragment_sensor_error);
		// The cast requires the host to be an AddDeviceActivity; any other host throws
		// ClassCastException here.
		activity = (AddDeviceActivity) getActivity();
		showRightButtonOnly(R.string.SensorRetryButton);
		setTitleRes(R.string.SensorErrorNavLabel);

		webView = customView.findViewById(R.id.fragment_sensor_error_webview);
		final ProgressBar progressBar = customView.findViewById(R.id.fragment_sensor_error_webview_progress_bar);

		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(final WebView view, final int newProgress) {
				progressBar.setProgress(newProgress);
				// At 100 the page has finished loading and the bar is removed; a lower value, e.g.
				// 40, keeps it visible at 40 percent.
				progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
				super.onProgressChanged(view, newProgress);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
				super.onReceivedError(webView, webResourceRequest, webResourceError);
				// Hides the bar on a load error too, so it does not stay on screen when progress
				// stops short of 100.
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest webResourceRequest) {
				// Every link is loaded in this same WebView, and returning true tells WebView the
				// request was handled, so no external browser opens.
				view.loadUrl(webResourceRequest.getUrl().toString());
				return true;
			}
		});
		return view;
	}

	@Override
	public void onRegionContent(String errorMessage, String profileUrl) {
		if (!active) return;
		// A null or empty message falls back to the generic no-network text, so the dialog is
		// never blank.
		if (errorMessage == null || errorMessage.isEmpty()) {
			errorMessage = getString(R.string.NoNetworkError);
		}
		DialogHelper.getInstance().showMessage(getActivity(), errorMessage);

	}

	@Override
	public void onRegionContentPayload(String sensorInstructions, String camPreviewContactText, String url) {
		if (!active) return;
		// Do not reload web page if it is already at the required URL
		if ((webView.getUrl() == null) || (!webView.getUrl().equals(url))) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View button) {
		AppLogger.debug(this, "Should return home: " + activity.getEditFlow());
		// Outside the edit flow the full explanation is opened, inside it the explanation-only
		// variant; either way the host activity is finished afterwards.
		if (!activity.getEditFlow()) {
			activity.openAddDeviceExplanation();
		} else {
			activity.openAddDeviceExplanationOnly();
		}
		activity.finish();
	}

	@Override
	public void onStop() {
		super.onStop();
		active = false;

	}

	@Override
	public void onStart() {
		super.onStart();
		active = true;
		// Only the veldetro environment with CMS enabled uses the CMS URL and getRegionContent;
		// every other case uses SensorHelpUrl with getContent.
		if (AppConfig.ENVIRONMENT.isVeldetro()) {
			if (AppServices.getPreferences().isCmsEnabled()) {
				AppServices.getServerConfig().getRegionContent(getString(R.string.CmsSensorHelpUrl), "veldetro", this);
			} else {
				AppServices.getServerConfig().getContent(getString(R.string.SensorHelpUrl), "veldetro", this);
			}
		} else {
			AppServices.getServerConfig().getContent(getString(R.string.SensorHelpUrl), "liftmaster", this);
		}
	}
}
