package com.veldetro.myq.features.setup;

import android.content.Intent;

import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The setup apology screen (FAQ page from the stand-in's content, start over, back to a sensor step). */
@RunWith(RobolectricTestRunner.class)
public class SetupHelpJobsTest extends AppHost {

    /** Signs in on the login screen and opens the screen the app starts next (home), which loads the account. */
    public static void signIn() throws Exception {
        com.veldetro.myq.activity.HomeTabsJobsTest.signIn();
    }

    @Test
    public void faqOpensFactoryResetPageThenStartsOver() throws Exception {
        signIn();
        SetupDeviceFaqActivity faq = Robolectric.buildActivity(SetupDeviceFaqActivity.class,
                new Intent().putExtra("device_type", "wifigdogateway")).setup().get();
        faq.findViewById(R.id.image_call_customer_service).performClick();
        run(2);
        Intent page = Shadows.shadowOf(faq).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().startsWith(cloud.baseUrl()));
        faq.findViewById(R.id.button_call_customer_service).performClick();
        assertEquals(DeviceSetupActivity.class.getName(), Shadows.shadowOf(faq).getNextStartedActivity().getComponent().getClassName());
        assertTrue(faq.isFinishing());
    }
}
