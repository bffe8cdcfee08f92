/*
 * Shows the "we apologize" screen for a setup that failed and routes the user from it. The
 * "device_type" and "target_fragment" extras are read in onCreate; the device type picks the
 * message, image and help link, and the target fragment decides where the main button leads. The
 * image opens a help page, while the button either reopens add-device at a sensor step or calls
 * isGpsDisabled and logs a start-over event.
 */
package com.veldetro.myq.features.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.analytics.AppAnalytics;
import com.veldetro.myq.features.help.HelpNavigator;
import com.veldetro.myq.features.places.AddDeviceActivity;

public class SetupDeviceFaqActivity extends SetupDeviceBaseActivity implements View.OnClickListener
{
    private String deviceType;
    private String targetFragment;
    private AppAnalytics analytics;

    private void bindCustomerServiceViews(String deviceType)
    {
        TextView contactText = (TextView)findViewById(R.id.text_call_customer_service);
        ImageView image = (ImageView)findViewById(R.id.image_call_customer_service);
        Button button = (Button)findViewById(R.id.button_call_customer_service);
            // Only the "wifirjo" and "wifigdogateway" types get the alternate message and image;
            // other types keep the layout's defaults. Click listeners are attached either way.
            if (deviceType.equals("wifirjo") || deviceType.equals("wifigdogateway"))
            {
                contactText.setText(R.string.we_apologize_wgdo_rjo_msg);
                image
                        .setImageResource(R.drawable.we_apologize_info);
            }
        image.setOnClickListener(this);
        button.setOnClickListener(this);
    }

    /**
     * Used by the button for the two sensor targets, handing the same target name to
     * AddDeviceActivity as its "target_fragment" extra.
     */
    private void openAddDevice(String targetFragment)
    {
        Intent intent = new Intent(this, AddDeviceActivity.class);
        intent.putExtra("target_fragment", targetFragment);
        this.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.image_call_customer_service:
                // Same two device types as in bindCustomerServiceViews: they open the page under
                // the "WGDOFactoryResetFaqUrl" key and log an event; all others open
                // "ContactUsUrl" with no logging.
                if (deviceType.equals("wifirjo") || deviceType.equals("wifigdogateway"))
                {
                    HelpNavigator.openLicenseUrl(this, "WGDOFactoryResetFaqUrl");
                    analytics.logScreenEventWithParams(this, AnalyticsEvents.FlowEvent.ERROR_WGDO_WE_APOLOGIZE, AnalyticsEvents.ScreenName.ERROR_WGDO_WE_APOLOGIZE, deviceType, AnalyticsEvents.ParameterKey.FAQ);
                }
                else
                {
                    HelpNavigator.openLicenseUrl(this, "ContactUsUrl");
                }
                break;
            case R.id.button_call_customer_service:
                if (targetFragment != null)
                {
                    switch (targetFragment)
                    {
                        case "sensor_questions":
                        case "sgh_test_door_sensor":
                            openAddDevice(targetFragment);
                            // Returns before the start-over logging below, so sensor targets log
                            // nothing.
                            return;
                    }
                }
                isGpsDisabled();
                analytics.logScreenEvent(this, AnalyticsEvents.FlowEvent.START_OVER, AnalyticsEvents.ScreenName.ERROR_WGDO_WE_APOLOGIZE, deviceType);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        deviceType = getIntent().getStringExtra("device_type");
        targetFragment = getIntent().getStringExtra("target_fragment");

        setContentView(R.layout.fragment_call_customer_service);
        setToolbarTitle(getString(R.string.We_Apologize));
        if (deviceType != null)
        {
            bindCustomerServiceViews(deviceType);
        }
        // Obtained after the views are bound; it is only used in onClick, which runs after
        // onCreate.
        analytics = AppAnalytics.obtain(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The home arrow behaves like the button's start-over path but logs nothing.
            case android.R.id.home:
            {
                isGpsDisabled();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
