/*
 * Hosts the Wi-Fi setup steps, choosing the first fragment in onCreate from the intent's
 * "request_tag" and restoring the matching view-model fields from its extras. Steps that restart
 * the flow relaunch this same activity with a new tag and finish the current one, so state crosses
 * the restart through intent extras rather than the view model. Back is blocked on steps where
 * returning is not allowed, the exit item finishes the activity directly on some steps, and the
 * view model's receiver is registered in onCreate and onResume and unregistered in onStop. A
 * device serial mismatch shows an alert, then calls isGpsDisabled.
 */
package com.veldetro.myq.features.setup;

import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.base.BaseFragment;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubBlueLightFragment;
import com.veldetro.myq.features.setup.steps.BeepFragment;
import com.veldetro.myq.features.setup.steps.WallControlFragment;
import com.veldetro.myq.features.setup.wgdo.WallControlSetupFragment;
import com.veldetro.myq.features.wifi.ChooseLedColorFragment;
import com.veldetro.myq.features.wifi.ConnectingToDeviceFragment;
import com.veldetro.myq.features.wifi.WiFiSetupViewModel;

public class SetupDeviceActivity extends SetupDeviceBaseActivity implements ConnectingToDeviceFragment.DeviceMismatchListener
{

    private WiFiSetupViewModel viewModel;

    /**
     * Scopes the view model to the given activity via ViewModelProviders.of;
     * SetupGetStartedActivity uses this same helper to get its own.
     */
    public static WiFiSetupViewModel getWiFiSetupViewModel(BaseActivity activity)
    {
        return ViewModelProviders.of(activity, WiFiSetupViewModel.ViewModelFactory.getInstance(activity.getApplication()))
                .get(WiFiSetupViewModel.class);
    }

    private void onMismatchConfirmed(DialogInterface dialog, int which)
    {
        isGpsDisabled();
    }

    /**
     * The relaunched instance rebuilds its state only from these extras: "error_count" carries the
     * step and "device_type" the display name, which onCreate's "sgh_check_blue_light" case reads
     * back.
     */
    public void openSmartHubBlueLight()
    {
        Intent setupDeviceActivity = new Intent(this, SetupDeviceActivity.class);
        setupDeviceActivity.putExtra("request_tag", "sgh_check_blue_light");
        setupDeviceActivity.putExtra("device_type", viewModel.getDisplayName());
        setupDeviceActivity.putExtra("error_count", viewModel.getStep());
        setupDeviceActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(setupDeviceActivity);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Extra names do not match the fields they hold: "device_ssid" carries getDeviceType and
     * "update_wifi_settings" carries isDiscovered; the "setup_hear_beep" branch in onCreate maps
     * each back to the same setter, so both sides must change together.
     */
    public void openHearBeep()
    {
        Intent setupDeviceActivity = new Intent(this, SetupDeviceActivity.class);
        setupDeviceActivity.putExtra("request_tag", "setup_hear_beep");
        setupDeviceActivity.putExtra("device_type", viewModel.getDisplayName());
        setupDeviceActivity.putExtra("error_count", viewModel.getStep());
        setupDeviceActivity.putExtra("device_ssid", viewModel.getDeviceType());
        setupDeviceActivity.putExtra("update_wifi_settings", viewModel.isDiscovered());
        setupDeviceActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(setupDeviceActivity);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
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
        // Tags in the first group drop the back press entirely.
        String contentTag = getContentTag();
        switch (contentTag)
        {
            // capture the back event and prevent it from going anywhere
            case "device_provision_success":
            case "setup_added_to_wifi":
            case "setup_provision_device":
            case "hub_led_color_status":
            case "smart_hub_choose_led_color":
            case "smart_reset_wifi_instruction":
            case "change_wifi_error":
            case "setup_name_device":
                break;
            case "setup_wgdo_wall_control":
            case "setup_rjo_wall_control":
                // When not discovered there is no break, so control falls through to default and
                // back works normally.
                if(viewModel.isDiscovered())
                {
                    break;
                }

            default:
                super.onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        viewModel = getWiFiSetupViewModel(this);
        // Also registered again in onResume; onStop unregisters.
        viewModel.registerReceiver2();

        BaseFragment fragmentToShow;
        String fragmentTag;
        setupToolbar();

        if(getIntent() != null)
        {
            String requestTag = getIntent().getStringExtra("request_tag");
            if (requestTag != null)
            {
                // The display name is set for every non-null tag, including unknown ones that fall
                // to the default.
                viewModel.setDisplayName(getIntent().getStringExtra("device_type"));

                switch (requestTag)
                {
                    case "setup_get_started":
                        fragmentToShow = new SetupWhatYouNeedFragment();
                        fragmentTag = "setup_get_started";
                        break;
                    // Smart Garage Hub
                    case "sgh_check_blue_light":
                        // An absent "error_count" extra gives step 0.
                        viewModel.setStep(getIntent().getIntExtra("error_count", 0));
                        fragmentToShow = new SmartHubBlueLightFragment();
                        fragmentTag = "sgh_check_blue_light";
                        break;
                    case "setup_hear_beep":
                        viewModel.setStep(getIntent().getIntExtra("error_count", 0));
                        viewModel.setDiscovered(getIntent().getBooleanExtra("update_wifi_settings", false));
                        viewModel.setDeviceType(getIntent().getStringExtra("device_ssid"));
                        fragmentToShow = new BeepFragment();
                        fragmentTag = "setup_hear_beep";
                        break;
                    case "setup_device_success":
                        fragmentToShow = new SetupSuccessFragment();
                        fragmentTag = "setup_device_success";
                        break;
                    case "setup_wgdo_wall_control":
                        viewModel.setDiscovered(getIntent().getBooleanExtra("update_wifi_settings", false));
                        viewModel.setDeviceType(getIntent().getStringExtra("device_ssid"));
                        fragmentToShow = new WallControlFragment();
                        fragmentTag = "setup_wgdo_wall_control";
                        break;
                    case "setup_rjo_wall_control":
                        viewModel.setDiscovered(getIntent().getBooleanExtra("update_wifi_settings", false));
                        viewModel.setDeviceType(getIntent().getStringExtra("device_ssid"));
                        fragmentToShow = new WallControlSetupFragment();
                        fragmentTag = "setup_rjo_wall_control";
                        break;
                    case "smart_hub_choose_led_color":
                        viewModel.setDiscovered(getIntent().getBooleanExtra("update_wifi_settings", false));
                        viewModel.setDeviceType(getIntent().getStringExtra("device_ssid"));
                        fragmentToShow = new ChooseLedColorFragment();
                        fragmentTag = "smart_hub_choose_led_color";
                        break;
                    default:
                        // Unknown tags, a missing tag and a missing intent all start on the
                        // loading-devices step.
                        fragmentToShow = new SetupLoadingDevicesFragment();
                        fragmentTag = "setup_loading_devices";
                }
            }
            else
            {
                fragmentToShow = new SetupLoadingDevicesFragment();
                fragmentTag = "setup_loading_devices";
            }
        }
        else
        {
            fragmentToShow = new SetupLoadingDevicesFragment();
            fragmentTag = "setup_loading_devices";
        }

        setContentFragment(fragmentToShow, fragmentTag);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.exit)
        {
            // Only these four tags finish the activity directly; on any other tag the exit item
            // goes to the base class.
            switch (getContentTag())
            {
                case "setup_rjo_wall_control":
                case "smart_hub_choose_led_color":
                case "setup_wgdo_wall_control":
                case "smart_reset_wifi_instruction":
                    finish();
                    return true;
            }
        }
        return super.onOptionsItemSelected(item);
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
