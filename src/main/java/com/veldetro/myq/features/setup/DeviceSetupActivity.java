/*
 * Entry screen for adding a device: it opens on the select-device step, passing along whether the
 * setup is for a partner device, which it reads from the launching intent. Back is only honoured
 * on the "other devices" step, and the exit item leaves setup for places, first logging a cancel
 * event when the flag is set.
 */
package com.veldetro.myq.features.setup;

import android.os.Bundle;
import android.view.MenuItem;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.analytics.AppAnalytics;

public class DeviceSetupActivity extends SetupDeviceBaseActivity
{
    private boolean partnerDevice = false;

    @Override
    public void onBackPressed()
    {
        // On every other content tag the back press is swallowed, since super is never called.
        String backStackEntry = getContentTag();
        if (backStackEntry != null && backStackEntry.equals("setup_show_other_devices"))
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setupToolbar();

        partnerDevice = getIntent().getBooleanExtra("partner_device_setup", false);

        setContentFragment(SetupSelectDeviceFragment.newInstance(true, false, partnerDevice), "setup_select_device");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.exit:
            {
                // Only partner-device setups log the canceled event; every exit still returns to
                // places.
                if (partnerDevice)
                {
                    AppAnalytics.obtain(this).logAmazonKeyDeviceSetup(AnalyticsEvents.FlowEvent.DEVICE_SETUP_CANCELED);
                }
                openPlaces();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
