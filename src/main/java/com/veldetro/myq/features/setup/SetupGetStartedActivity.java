/*
 * Starts a fresh device setup flow on the "what you need" step. It resets the shared Wi-Fi setup
 * view model before storing the display name from the intent, so earlier setup state is dropped.
 * Back is blocked on the success, naming and added-to-Wi-Fi steps, and a serial mismatch shows an
 * alert, then calls isGpsDisabled. The receiver is registered in onCreate and onResume and
 * unregistered in onStop.
 */
package com.veldetro.myq.features.setup;

import android.content.DialogInterface;
import android.os.Bundle;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.wifi.ConnectingToDeviceFragment;
import com.veldetro.myq.features.wifi.WiFiSetupViewModel;

public class SetupGetStartedActivity extends SetupDeviceBaseActivity implements ConnectingToDeviceFragment.DeviceMismatchListener
{
    private WiFiSetupViewModel viewModel;

    private void onMismatchConfirmed(DialogInterface dialog, int which)
    {
        isGpsDisabled();
    }

    @Override
    public void onDeviceMismatch()
    {
        getDialogHelper().showAlert(getString(R.string.Serial_Number_Mismatch_Title),
                getString(R.string.Serial_Number_Mismatch_Msg),
                R.string.OK,
                this::onMismatchConfirmed);
    }

    @Override
    public void onBackPressed()
    {
        String contentTag = getContentTag();

        switch(contentTag)
        {
            // capture the back event and prevent it from going anywhere
            case "device_provision_success":
            case "setup_name_device":
            case "setup_added_to_wifi":
                break;

            default:
                super.onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        viewModel = SetupDeviceActivity.getWiFiSetupViewModel(this);
        viewModel.registerReceiver2();
        // Reset comes before setDisplayName below; in the reverse order the name just read would
        // be cleared.
        viewModel.reset();

        setupToolbar();
        if (getIntent() != null)
        {
            viewModel.setDisplayName(getIntent().getStringExtra("device_type"));
        }
        // Always the same first step, whatever extras the intent carries.
        setContentFragment(new SetupWhatYouNeedFragment(), "setup_get_started");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        viewModel.registerReceiver2();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        viewModel.unregisterReceiver2();
    }
}
