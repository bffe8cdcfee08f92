package com.veldetro.myq.features.places;

import android.content.Intent;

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

/** Learn a lamp on the hub: pick the kind, the hub's learn mode, the lamp's button, naming. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceJobsTest extends AppHost {

    @Test
    public void lampIsLearnedOnHub() throws Exception {
        // The user's server features pick the hub's v5 learn flow (learn mode on, then device list polling).
        cloud.state().user("demo@example.com").addProperty("Features", "enable_v5,enable_lock_device_type,learn_device_list");
        SetupHelpJobsTest.signIn();
        AddDeviceActivity a = Robolectric.buildActivity(AddDeviceActivity.class, new Intent()
                .putExtra("target_fragment", "add_device").putExtra("gateway_id", "GW0300000001")).setup().get();
        run(1);
        a.findViewById(R.id.include_light_row).performClick();
        run(0.5);
        a.findViewById(R.id.button_right).performClick();
        run(3);
        assertEquals("1", cloud.state().v4Attribute(cloud.state().device("GW0300000001"), "learnmodestate"));
        assertNotNull(cloud.state().pressLearnButton("GW0300000001", "LM0000000011", "lamp", "Lamp"));
        run(6);
        assertEquals("device_name_register", a.getContentTag());
    }

    /** Pair a door sensor: the hub's door opener is found, its sensor learning starts, the sensor answers. */
    @Test
    public void doorSensorIsPairedOnHubOrTheErrorShowsWhenItIsNotHeard() throws Exception {
        SetupHelpJobsTest.signIn();
        // The hub has learned a door opener the phone does not list yet.
        cloud.state().addDevice("acc-1", "VG0000000021", "virtualgaragedooropener", "Garage Door", "GW0300000001");
        AddDeviceActivity a = startSensorCheck();
        run(4);
        assertNotNull(cloud.state().learning.get("sensor:GW0300000001"));
        assertEquals("sensor_communicating", a.getContentTag());
        cloud.state().sensorSignals("GW0300000001");
        run(3);
        assertEquals("sgh_sensor_pairing_result", a.getContentTag());

        cloud.state().addDevice("acc-1", "VG0000000022", "virtualgaragedooropener", "Side Door", "GW0300000001");
        a = startSensorCheck();
        run(3);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        run(1);
        assertEquals("sensor_error", a.getContentTag());
    }

    /** The add-device screen on the hub, the door-sensor row, then Next on the sensor check. */
    private static AddDeviceActivity startSensorCheck() throws Exception {
        AddDeviceActivity a = Robolectric.buildActivity(AddDeviceActivity.class, new Intent()
                .putExtra("target_fragment", "add_device").putExtra("gateway_id", "GW0300000001")).setup().get();
        run(1);
        a.findViewById(R.id.include_gdo_row).performClick();
        run(1);
        assertEquals("door_sensor_check", a.getContentTag());
        a.getContentFragment().getView().findViewById(R.id.button_setup_next).performClick();
        return a;
    }
}
