package com.veldetro.myq.features.setup.smartgaragehub;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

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
import static org.junit.Assert.assertNotNull;

/** The install videos; next goes on to the step after the video, skip past it. */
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

    /** Skipping the sensor video pairs the hub with the opener: warnings, brand, colour, learn button, pairing. */
    @Test
    public void hubPairsWithOpenerMotorByBrandAndColour() throws Exception {
        cloud.state().user("demo@example.com").addProperty("Features", "enable_v5,enable_lock_device_type,smart_hub,enable_p30x_phase_1_final");
        SetupHelpJobsTest.signIn();
        // The added hub opens the sensor steps with its id (SmartHubDeviceConnectedFragment), which selects it.
        Robolectric.buildActivity(AddDeviceActivity.class, new Intent().putExtra("target_fragment", "door_sensor_check")
                .putExtra("gateway_id", "GW0300000001")).setup();
        SmartHubInstallSensorVideoActivity v = Robolectric.buildActivity(SmartHubInstallSensorVideoActivity.class).setup().get();
        v.findViewById(R.id.text_skip_install).performClick();
        AddDeviceActivity a = Robolectric.buildActivity(AddDeviceActivity.class, Shadows.shadowOf(v).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 3; i++) {
            shown(a, R.id.button_setup_next).performClick();
            run(0.5);
        }
        run(1);
        ListView brands = (ListView) shown(a, R.id.list_smart_hub_gdo_brand);
        for (int i = 0; i < brands.getCount(); i++) {
            if ("LiftMaster®".equals(brands.getItemAtPosition(i))) brands.performItemClick(null, i, i);
        }
        run(1);
        shown(a, R.id.button_setup_next).performClick();
        run(0.5);
        ((ListView) shown(a, R.id.list_smart_hub_button_color)).performItemClick(null, 0, 0);
        run(0.5);
        shown(a, R.id.button_setup_next).performClick();
        run(4);
        assertEquals("smart_hub_pair_motor_success", a.getContentTag());
        JsonObject learned = cloud.state().learning.get("GW0300000001");
        assertEquals("Succeeded 11,21", learned.get("status").getAsString() + " " + learned.get("response_ids").getAsString());
        assertNotNull(cloud.state().device(learned.get("learned_device").getAsString()));
    }

    private static View shown(AddDeviceActivity a, int id) {
        return a.getContentFragment().getView().findViewById(id);
    }

    @Test
    public void hubVideoLeadsToToolsStep() throws Exception {
        SetupHelpJobsTest.signIn();
        SmartHubInstallHubVideoActivity a = Robolectric.buildActivity(SmartHubInstallHubVideoActivity.class).setup().get();
        a.findViewById(R.id.button_setup_next).performClick();
        assertEquals("sgh_grab_tools", Shadows.shadowOf(a).getNextStartedActivity().getStringExtra("target_fragment"));
    }
}
