/*
 * Shows serial-number help, starting with a general help screen as content and pushing
 * device-specific or compatible-device help on top when fragments ask for them.
 */
package com.veldetro.myq.features.places;

import android.os.Bundle;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.features.places.devices.DeviceSpecificHelpFragment;
import com.veldetro.myq.features.places.devices.MyQCompatibleDeviceHelpFragment;
import com.veldetro.myq.features.places.devices.SerialNumberHelpFragment;

public class SerialNumHelpActivity extends SessionActivity {
  private void scheduleRefresh() {
    // Set the fragment
    super.setContentFragment(new SerialNumberHelpFragment(), "fragment_device_help");
  }

  public void showDeviceSpecificHelp(String deviceHelpId) {
    // A null id is ignored and the current screen stays.
    if (deviceHelpId != null) {
      DeviceSpecificHelpFragment fragment = new DeviceSpecificHelpFragment();
      fragment.setDeviceHelpId(deviceHelpId);
      super.pushFragment(fragment, "fragment_device_specific_help");
    }
  }

  public void showCompatibleDeviceHelp() {
    super.pushFragment(new MyQCompatibleDeviceHelpFragment(), "fragment_myq_compatible_device_help");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Finishes the activity when app services have not been set up.
    if (!AppServices.isInitialized()) {
      finish();
    }

    // Add the back button to the action bar
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // Sets the general help screen as the first content.
    scheduleRefresh();
  }
}
