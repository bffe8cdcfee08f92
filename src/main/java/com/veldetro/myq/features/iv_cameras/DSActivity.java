/*
 * Hosts a CameraMainFragment for the device whose id arrives in the "Notification_DeviceId" extra,
 * and titles the screen with that device's name in upper case. Orientation changes switch the
 * fragment in and out of full screen, and returning after a stop restarts its stream.
 * openCameraSettings stores the device id as the current one in the app config, then pushes a
 * DeviceInfoFragment.
 */
package com.veldetro.myq.features.iv_cameras;

import android.content.res.Configuration;
import android.os.Bundle;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.features.places.devices.DeviceInfoFragment;

import java.util.Locale;

public class DSActivity extends SessionActivity {

    private String deviceId;

    public void openCameraSettings(){
        AppServices.getConfig().setCurrentDeviceId(deviceId);
        pushFragment(new DeviceInfoFragment(), "change_name");
    }

	/**
	 * Looks the device up on each call; if it is not found, the title stays as it was.
	 */
	private void updateTitle() {
        if(Device2.findDevice(deviceId) != null)
			this.setTitle(Device2.findDevice(deviceId).getName().toUpperCase(Locale.getDefault()));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back may pop the settings fragment, so the title is read again from the device.
		updateTitle();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = newConfig.orientation;
		if(orientation == Configuration.ORIENTATION_PORTRAIT){
			((CameraMainFragment) getContentFragment()).exitFullScreen();
		}else if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			((CameraMainFragment) getContentFragment()).enterFullScreen();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!AppServices.isInitialized()) {
			this.finish();
		}

		Bundle intent = getIntent().getExtras();
		if(intent != null)
			deviceId = intent.getString("Notification_DeviceId");

		CameraMainFragment fragment = new CameraMainFragment();
		// The whole extras bundle, which may be null, becomes the fragment's arguments.
		fragment.setArguments(intent);

		this.setContentFragment(fragment, "main_drop_activity");
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        updateTitle();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only a CameraMainFragment content fragment is asked to restart its stream.
		if(getContentFragment() instanceof CameraMainFragment)
			((CameraMainFragment)getContentFragment()).restartStream();
	}
}
