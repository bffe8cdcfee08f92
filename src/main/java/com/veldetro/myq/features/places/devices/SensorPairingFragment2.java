/*
 * Polls the server for whether a sensor is communicating and moves on once it is. onStart
 * schedules a first status request after 1 s and a 60 s timeout on one Handler; each negative
 * reply reschedules the request, a positive reply pushes the success result fragment, and an error
 * or the timeout erases devices and returns the host to hub pairing. onStop removes both scheduled
 * tasks and cancels sensor learning unless the sensor had connected.
 */
package com.veldetro.myq.features.places.devices;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.account.device.DeviceAttributeClient;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.client.QuestionRequester;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.base.BaseFragment;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubSensorResultFragment;

public class SensorPairingFragment2 extends BaseFragment {
	private AddDeviceActivity activity;
	/**
	 * Set by a positive reply; stopPairingTimers reads it to skip cancelSensorLearn once the
	 * sensor has connected.
	 */
	private boolean communicating = false;
	/**
	 * True from onStart to onStop; onDisconnected checks it so a reply arriving after onStop does
	 * not restart polling.
	 */
	private boolean timersRunning = false;

	private Runnable timeoutRunnable;
	private Runnable retryRunnable;
	private final Handler handler = new Handler();

	private void startPairingTimers() {
		// Reset on each start, so a later stop cancels sensor learning again unless this round
		// connects.
		communicating = false;
		timersRunning = true;
		handler.postDelayed(retryRunnable, 1 * 1000);
		handler.postDelayed(timeoutRunnable, 60 * 1000);
	}

	private void requestSensorStatus() {
		AppServices.getServerConfig().getQuestionRequester().checkSensorConnection(AppServices.getConfig().getCredentials(),
				AppServices.getConfig().getDeviceTypeId(), "false", new QuestionRequester.SensorConnectionListener() {
					@Override
					public void onConnected() {
						AppLogger.debug(this, "Sensor is communicating!");
						communicating = true;
						activity.pushFragment(SmartHubSensorResultFragment.newInstance(true), "sgh_sensor_pairing_result");
					}

					@Override
					public void onDisconnected() {
						if (!isAdded() || !timersRunning) return;
						AppLogger.debug(this, "Sensor is not communicating!");
						// Each negative reply schedules the next poll 1 s later, so polling
						// continues until success, error or timeout. A retry that onStart posted
						// meanwhile is dropped first, so only one poll chain runs.
						handler.removeCallbacks(retryRunnable);
						handler.postDelayed(retryRunnable, 1 * 1000);
					}

					@Override
					public void onConnectionError() {
						AppLogger.debug(this, "Sensor communicating error.");
						abortPairing();
					}
				});
	}

	private void abortPairing() {
		AppLogger.debug(this, "Sensor is not communicating!");
		DeviceAttributeClient deviceAttributeClient = new DeviceAttributeClient(false);
		// Sends the erasedevices attribute for the current device type with no listener, then
		// switches the host to hub pairing without waiting for a reply.
		deviceAttributeClient.setAttribute(AppServices.getConfig().getCredentials(), AppServices.getConfig().getDeviceTypeId(), "erasedevices", "4", null);
		activity.showSmartHubPairing();
	}

	private void stopPairingTimers() {
		timersRunning = false;
		if (!communicating) AppServices.getServerConfig().getQuestionRequester().cancelSensorLearn();
		handler.removeCallbacks(timeoutRunnable);
		handler.removeCallbacks(retryRunnable);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setup_hub_sensor_pairing, container, false);

		activity = (AddDeviceActivity) getActivity();
		setTitleRes(R.string.press_button);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both runnables are built once here, so the same instances are posted in onStart and
		// removed in stopPairingTimers; removeCallbacks matches by instance.
		retryRunnable = this::requestSensorStatus;
		timeoutRunnable = new Runnable() {
			@Override
			public void run() {
				AppLogger.debug(this, "Sensor pairing timeout.");
                abortPairing();
			}
		};
	}

	@Override
	public void onStop() {
		super.onStop();
		stopPairingTimers();
	}

	@Override
	public void onStart() {
		super.onStart();
		startPairingTimers();
	}
}
