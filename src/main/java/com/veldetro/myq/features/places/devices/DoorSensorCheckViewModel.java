/*
 * Runs a door sensor check against one device and reports progress and outcome through single-shot
 * live events. discoverDevices reuses the device id already in config, or else asks the gateway
 * for its device list. connectDevice writes the chosen id and type into the shared config, and
 * later steps read them back from there. In monitor-only mode the check goes straight to sensor
 * learning; otherwise it first sets the "erasedevices" attribute and learns only if that succeeds.
 * Every path ends by clearing loading.
 */
package com.veldetro.myq.features.places.devices;

import android.arch.lifecycle.ViewModel;
import android.text.TextUtils;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.client.QuestionRequester;
import com.veldetro.account.device.ActionResult;
import com.veldetro.account.device.DeviceAttributeClient;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.base.SingleLiveEvent;
import com.veldetro.myq.device.Device2;

public class DoorSensorCheckViewModel extends ViewModel {

	private final SingleLiveEvent<Boolean>	loading           = new SingleLiveEvent<>();
	private final SingleLiveEvent<Void>		noVgdosFound      = new SingleLiveEvent<>();
	private final SingleLiveEvent<Void>		discoveryFailed   = new SingleLiveEvent<>();
	private final SingleLiveEvent<Boolean>	sensorCheckResult = new SingleLiveEvent<>();


	/**
	 * The id and type must be written before runSensorCheck, because eraseDevicePairing reads both
	 * back from config rather than taking them as arguments.
	 */
	private void connectDevice(String deviceId, int vgdo2DeviceType) {
		AppServices.getConfig()
		           .setDeviceId(deviceId);
		AppServices.getConfig()
		           .setDeviceTypeId(vgdo2DeviceType);
		runSensorCheck();
	}


	/**
	 * Every check outcome ends here, so loading is always cleared before the result is published.
	 */
	private void onSensorCheckResult(boolean success) {
		loading.setValue(false);
		sensorCheckResult.setValue(success);
	}

	private void runSensorCheck() {
		// Loading is set to true only here; onSensorCheckResult is what sets it back to false.
		loading.setValue(true);

		if (AppServices.getPreferences()
		               .isMonitorOnlyMode()) {
			startSensorLearning();
		}
		else {
			eraseDevicePairing();
		}
	}


	/**
	 * Sets the attribute "erasedevices" to "4" on the device held in config. Success chains into
	 * startSensorLearning, and failure ends the check with false.
	 */
	private void eraseDevicePairing() {
		new DeviceAttributeClient(true)
				.setAttribute(AppServices.getConfig()
				                         .getDeviceId(),
				              AppServices.getConfig()
				                         .getDeviceTypeId(),
				              "erasedevices",
				              "4",
				              new DeviceAttributeClient.SetAttributeListener() {
					              @Override
					              public void onDeviceSetAttributeComplete(Device2 device, String attributeName, ActionResult result) {
						              if (result.isSuccess()) {
							              startSensorLearning();
						              }
						              else {
							              AppLogger.debug(this, "There was a problem removing the pairing for this VGDO.");
							              onSensorCheckResult(false);
						              }
					              }
				              });
	}


	/**
	 * All three outcomes end the check. Only onReady reports true, and a not-ready reply counts
	 * the same as a failure.
	 */
	private void startSensorLearning() {
		AppServices.getServerConfig()
		           .getQuestionRequester()
		           .startDetonatorLearn(new QuestionRequester.LearnProcessListener() {
			           @Override
			           public void onReady() {
				           AppLogger.debug(this, "Set Sensor Learning successful.");
				           onSensorCheckResult(true);
			           }

			           @Override
			           public void onCheckResult(boolean deviceError) {
				           // The deviceError flag is not read; any check result ends the check
				           // with false.
				           AppLogger.debug(this, "Set Sensor Learning failed.");
				           onSensorCheckResult(false);
			           }

			           @Override
			           public void onNotReady() {
				           AppLogger.debug(this, "Set Sensor Learning not ready.");
				           onSensorCheckResult(false);
			           }
		           });
	}


	SingleLiveEvent<Boolean> getLoading() {
		return loading;
	}

	SingleLiveEvent<Void> getNoVgdosFound() {
		return noVgdosFound;
	}

	SingleLiveEvent<Void> getDiscoveryFailed() {
		return discoveryFailed;
	}

	SingleLiveEvent<Boolean> getSensorCheckResult() {
		return sensorCheckResult;
	}


	void discoverDevices() {
		String existingDeviceId = AppServices.getConfig()
		                                     .getDeviceId();
		if (!TextUtils.isEmpty(existingDeviceId)) {
			// A stored id skips discovery. The type passed is 0, and connectDevice writes that 0
			// into config over any stored type.
			connectDevice(existingDeviceId, 0);
		}
		else {
			// The gateway is looked up by the serial held in config, not by the device id.
			Device2 gateway = Device2.findDevice(AppServices.getConfig()
			                                                .getDeviceSerial());
			AppServices.getServerConfig()
			           .getQuestionRequester()
			           .requestVgdoList(gateway, new QuestionRequester.DeviceListListener() {
				           @Override
				           public void onNoDevices() {
					           // The no-devices and error paths clear loading themselves, because
					           // no sensor check starts on them.
					           loading.setValue(false);
					           noVgdosFound.sendEvent();
					           AppLogger.debug(this, "No VGDOs were found");
				           }

				           @Override
				           public void onDeviceFound(String id, int deviceTypeId) {
					           // Each call starts a full check with the reported id and type.
					           connectDevice(id, deviceTypeId);
				           }

				           @Override
				           public void onError() {
					           loading.setValue(false);
					           discoveryFailed.sendEvent();
				           }
			           });
		}
	}
}
