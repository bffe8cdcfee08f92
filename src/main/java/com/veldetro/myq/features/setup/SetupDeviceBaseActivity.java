/*
 * Base activity for the device-setup flow: it sets up the toolbar on create, sends the exit menu
 * item to the places screen, and routes the user when device discovery fails. navigateToSetupStep
 * advances the step counter in the shared WiFiSetupViewModel and picks the next troubleshooting
 * fragment from the device type and the discovery state. It falls back to the FAQ activity when no
 * fragment fits. openDeviceFaq and isGpsDisabled both start another activity with clear-top,
 * finish this one and play the same slide transition.
 */
package com.veldetro.myq.features.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.places.WifiResetTroubleFragment;
import com.veldetro.myq.features.setup.wgdo.RjoSetupFragment;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubDiscoveryFailedFragment;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubResetWifiFragment;
import com.veldetro.myq.features.setup.steps.WifiGdoSetupFragment;
import com.veldetro.myq.features.wifi.WiFiSetupViewModel;

public abstract class SetupDeviceBaseActivity extends SessionActivity {
    public void openDeviceFaq(String deviceType) {
        Intent intent = new Intent(this, SetupDeviceFaqActivity.class);
        // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, so an existing instance of the target
        // activity in the task is brought forward and the activities above it are closed.
        intent.setFlags(67108864);
        intent.putExtra("device_type", deviceType);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void navigateToSetupStep(String deviceType, boolean addToBackStack) {
        SetupBaseFragment nextStepFragment;
        String nextStepName;
        WiFiSetupViewModel wiFiSetupViewModel = SetupDeviceActivity.getWiFiSetupViewModel(this);
        // The step is incremented before it is read, so every call advances the counter. Calls
        // that read a step of 1 or less get device-specific first-attempt help, and later calls
        // get the Wi-Fi reset trouble screen or the FAQ.
        wiFiSetupViewModel.incrementStep();
        int step = wiFiSetupViewModel.getStep();
        // 65535 marks "no match" and falls through to the default branch. The hashCode switch
        // followed by equals is the string-switch form, and the equals check guards against hash
        // collisions.
        char c = 65535;
        if (step <= 1) {
            switch (deviceType.hashCode()) {
                case -600752500:
                    if (deviceType.equals("smarthub")) {
                        c = 0;
                        break;
                    }
                    break;
                case 103669:
                    if (deviceType.equals("hub")) {
                        c = 1;
                        break;
                    }
                    break;
                case 672150439:
                    if (deviceType.equals("wifigdogateway")) {
                        c = 2;
                        break;
                    }
                    break;
                case 1342256642:
                    if (deviceType.equals("wifirjo")) {
                        c = 3;
                        break;
                    }
                    break;
            }
            // Both hub types choose by discovery state and fall through to pushFragment below. The
            // Wi-Fi garage door and rjo types use showFragment so that addToBackStack is honoured.
            // Any unrecognised type opens the FAQ.
            switch (c) {
                case 0:
                case 1:
                    if (wiFiSetupViewModel.isDiscovered()) {
                        nextStepFragment = new SmartHubResetWifiFragment();
                        nextStepName = "smart_reset_wifi_instruction";
                        break;
                    } else {
                        nextStepFragment = new SmartHubDiscoveryFailedFragment();
                        nextStepName = "sgh_cannot_discover";
                        break;
                    }
                case 2:
                    nextStepFragment = new WifiGdoSetupFragment();
                    nextStepName = "setup_wgdo_cannot_discover";
                    showFragment(nextStepFragment, nextStepName, addToBackStack);
                    return;
                case 3:
                    nextStepFragment = new RjoSetupFragment();
                    nextStepName = "setup_rjo_not_discovered";
                    showFragment(nextStepFragment, nextStepName, addToBackStack);
                    return;
                default:
                    openDeviceFaq(deviceType);
                    return;
            }
        } else {
            // Past the first step, a device that is still not discovered goes to the FAQ, and a
            // discovered one goes to the Wi-Fi reset trouble screen.
            if (!wiFiSetupViewModel.isDiscovered()) {
                openDeviceFaq(deviceType);
                return;
            }
            nextStepFragment = new WifiResetTroubleFragment();
            nextStepName = "change_wifi_error";
        }
        // This path uses pushFragment, which does not take the addToBackStack argument.
        pushFragment(nextStepFragment, nextStepName);
    }

    public void isGpsDisabled() {
        // Same as openDeviceFaq but targets DeviceSetupActivity and adds no extras.
        Intent intentPlaces = new Intent(this, DeviceSetupActivity.class);
        intentPlaces.setFlags(67108864);
        startActivity(intentPlaces);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The exit item leaves the setup flow for the places screen; other items go to the
        // superclass.
        if (item.getItemId() == R.id.exit) {
            openPlaces();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
