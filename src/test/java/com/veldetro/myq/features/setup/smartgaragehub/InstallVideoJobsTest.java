package com.veldetro.myq.features.setup.smartgaragehub;

import android.content.Intent;

import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.setup.SetupHelpJobsTest;
import com.veldetro.myq.veldetro.R;
import com.veldetro.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

/** G3: the install videos; next goes on to the step after the video, skip past it. */
@RunWith(RobolectricTestRunner.class)
public class InstallVideoJobsTest extends AppHost {

    @Test
    public void sensorVideoLeadsToTopPanelStepOrSkipsToPairing() throws Exception {
        SetupHelpJobsTest.signIn();
        SmartHubInstallSensorVideoActivity a = Robolectric.buildActivity(SmartHubInstallSensorVideoActivity.class).setup().get();
        a.findViewById(R.id.button_setup_next).performClick();
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(AddDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("sgh_sensor_top_panel", next.getStringExtra("target_fragment"));
        a.findViewById(R.id.text_skip_install).performClick();
        assertEquals("sgh_pair_to_motor", Shadows.shadowOf(a).getNextStartedActivity().getStringExtra("target_fragment"));
    }

    @Test
    public void hubVideoLeadsToToolsStep() throws Exception {
        SetupHelpJobsTest.signIn();
        SmartHubInstallHubVideoActivity a = Robolectric.buildActivity(SmartHubInstallHubVideoActivity.class).setup().get();
        a.findViewById(R.id.button_setup_next).performClick();
        assertEquals("sgh_grab_tools", Shadows.shadowOf(a).getNextStartedActivity().getStringExtra("target_fragment"));
    }
}
