package com.veldetro.myq.features.places;

import static com.veldetro.myq.activity.HomeTabsJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.activity.HomeTabsJobsTest;
import com.veldetro.myq.veldetro.R;
import com.veldetro.start.AppHost;
import com.veldetro.stubs.cloud.CloudState;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceViewsJobsTest extends AppHost {

    /** A change of the stand-in's lamp shows in the device list after DeviceListManager's next refresh. */
    @Test
    public void deviceStatesFollowTheCloud() throws Exception {
        HomeTabsActivity home = HomeTabsJobsTest.signIn();
        assertTrue(texts(home.getWindow().getDecorView()).toString().matches(".*Porch Lamp, [^,]*, Off .*"));
        CloudState st = cloud.state();
        st.command(st.device("LM0000000003"), "turnon", "Someone");
        run(11);
        assertTrue(texts(home.getWindow().getDecorView()).toString().matches(".*Porch Lamp, [^,]*, On .*"));
    }

    /** The door tile's control opens the stand-in's door; the tile follows it to "Open". */
    @Test
    public void doorTileOpensTheDoor() throws Exception {
        HomeTabsActivity home = HomeTabsJobsTest.signIn();
        tapControl(home, 0);
        run(6);
        assertEquals("open", cloud.state().device("GD0000000002").getAsJsonObject("state").get("door_state").getAsString());
        assertTrue(texts(home.getWindow().getDecorView()).toString().matches(".*Garage Door, [^,]*, Open .*"));
    }

    /** The lamp tile's control turns the stand-in's lamp on, the tile follows it to "On"; a second command goes to the lamp's account too. */
    @Test
    public void lampTileTurnsTheLampOnThenOff() throws Exception {
        JsonObject lamp = cloud.state().device("LM0000000003").getAsJsonObject("state");
        lamp.addProperty("lamp_state", "off");
        HomeTabsActivity home = HomeTabsJobsTest.signIn();
        tapControl(home, 1);
        for (int i = 0; i < 60 && !texts(home.getWindow().getDecorView()).toString().matches(".*Porch Lamp, [^,]*, On .*"); i++) run(0.1);
        assertEquals("on", lamp.get("lamp_state").getAsString());
        assertTrue(texts(home.getWindow().getDecorView()).toString().matches(".*Porch Lamp, [^,]*, On .*"));
        tapControl(home, 1);
        run(6);
        assertEquals("off", lamp.get("lamp_state").getAsString());
        String put = "PUT /api/v5/Accounts/acc-1/Devices/LM0000000003/Actions";
        assertEquals(java.util.Arrays.asList(put, put), cloud.state().requests.stream()
                .filter(r -> r.endsWith("/LM0000000003/Actions")).collect(java.util.stream.Collectors.toList()));
    }

    /** A monitor-only door refuses the command with the code's message and nothing is sent. */
    @Test
    public void monitorOnlyDoorRefuses() throws Exception {
        cloud.state().device("GD0000000002").getAsJsonObject("state").addProperty("monitor_only_mode", true);
        HomeTabsActivity home = HomeTabsJobsTest.signIn();
        tapControl(home, 0);
        cloud.state().device("GD0000000002").getAsJsonObject("state").addProperty("monitor_only_mode", false);
        assertEquals(home.getString(R.string.MonitorOnlyError), ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : ((android.widget.TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(cloud.state().requests.stream().noneMatch(r -> r.contains("/Actions")));
    }

    /** Taps a row (its panel slides open while the list draws frames), then the control on it. */
    /** With the door login on, a closed door's control asks for the login first; once it is passed the door opens. */
    @Test
    public void loginDoorAsksForTheLoginBeforeOpening() throws Exception {
        JsonObject door = cloud.state().device("GD0000000002").getAsJsonObject("state");
        door.addProperty("door_state", "closed");
        HomeTabsActivity home = HomeTabsJobsTest.signIn();
        com.veldetro.android.liftmaster.myq.AppServices.getPreferences().setLoginFlag(2, true);
        tapControl(home, 0);
        android.content.Intent prompt = Shadows.shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(home.getString(R.string.ControlLogin, "Garage Door"), prompt.getStringExtra("login_reason"));
        android.app.Activity login = org.robolectric.Robolectric.buildActivity(
                com.veldetro.myq.features.login.LoginActivity.class, prompt).setup().get();
        com.veldetro.myq.features.login.LoginJobsTest.signIn(login, "demo@example.com", "Demo-pass1");
        assertEquals("closed", door.get("door_state").getAsString());
        Shadows.shadowOf(home).receiveResult(prompt, Shadows.shadowOf(login).getResultCode(), null);
        run(6);
        assertEquals("open", door.get("door_state").getAsString());
        door.addProperty("door_state", "closed");
    }

    /**
     * On the v4 path: a user without the v5 flags sees the devices; the door's control opens it,
     * polled to "Open"; the devices keep their hub's name as their place through two of
     * DeviceListManager's refreshes.
     */
    @Test
    public void v4UserSeesAndOpensTheDoor() throws Exception {
        // an empty list would keep the flags of the user signed in before (FeatureFlags.setServerFlags)
        cloud.state().user("demo@example.com").addProperty("Features", "guest_access");
        JsonObject door = cloud.state().device("GD0000000002").getAsJsonObject("state");
        door.addProperty("door_state", "closed");
        door.addProperty("last_status", CloudState.iso(System.currentTimeMillis() - 4 * 60_000));
        HomeTabsActivity home = HomeTabsJobsTest.signIn();
        long loads = cloud.state().requests.stream().filter(r -> r.startsWith("GET /api/v4/UserDeviceDetails/Get")).count();
        assertTrue(texts(home.getWindow().getDecorView()).toString().matches(".*Garage Door, [^,]*, Closed 4 Minutes.*Porch Lamp, .*"));
        tapControl(home, 0);
        run(6);
        assertEquals("open", door.get("door_state").getAsString());
        assertTrue(texts(home.getWindow().getDecorView()).toString().matches(".*Garage Door, [^,]*, Open .*"));
        assertTrue(cloud.state().requests.contains("GET /api/v4/DeviceAttribute/getDeviceAttribute?myQDeviceId=2&attributeName=doorstate"));
        run(15);
        assertEquals(loads + 2, cloud.state().requests.stream().filter(r -> r.startsWith("GET /api/v4/UserDeviceDetails/Get")).count());
        assertTrue(texts(home.getWindow().getDecorView()).toString().matches(".*Home Hub, Garage Door, .*Home Hub, Porch Lamp, .*"));
        door.addProperty("door_state", "closed");
        cloud.state().user("demo@example.com").addProperty("Features", "enable_v5,enable_lock_device_type");
    }

    /** Grid view: the hub's devices show on the hub's page, the camera on its own. */
    @Test
    public void gridViewShowsEachGatewaysDevicesOnItsPage() throws Exception {
        HomeTabsActivity home = HomeTabsJobsTest.signIn();
        home.showGridView();
        run(2);
        android.support.v4.view.ViewPager pager = home.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        android.widget.Adapter hubPage = ((android.widget.GridView) pager.getChildAt(0).findViewById(R.id.devices_view)).getAdapter();
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < hubPage.getCount(); i++) names.add(((com.veldetro.myq.device.Device2) hubPage.getItem(i)).getName());
        assertEquals(java.util.Arrays.asList("Garage Door", "Porch Lamp", "Front Door Lock"), names);
        assertTrue(texts(pager).contains("Garage Camera"));
    }

    /** A gate the stand-in reports as opening shows the gate-opening icon on its tile. */
    @Test
    public void openingGateShowsTheOpeningIcon() throws Exception {
        cloud.state().addDevice("acc-1", "GT0000000021", "gate", "Front Gate", "GW0300000001")
                .getAsJsonObject("state").addProperty("door_state", "opening");
        try {
            HomeTabsActivity home = HomeTabsJobsTest.signIn();
            ListView list = home.findViewById(R.id.devices_view);
            View gate = null;
            for (int i = 0; i < list.getChildCount(); i++)
                if (texts(list.getChildAt(i)).contains("Front Gate")) gate = list.getChildAt(i);
            ImageView icon = gate.findViewById(R.id.device_icon);
            assertEquals(R.drawable.gate_opening, Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
        } finally {
            cloud.state().devices.remove("GT0000000021");
        }
    }

    static void tapControl(HomeTabsActivity home, int row) throws Exception {
        ListView list = home.findViewById(R.id.devices_view);
        View item = list.getChildAt(row);
        item.findViewById(R.id.layout_devicelist_swipe_row).performClick();
        for (int i = 0; i < 10; i++) {
            list.draw(new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888)));
            run(0.1);
        }
        item.findViewById(R.id.text_devicelist_swipe_control).performClick();
    }
}
