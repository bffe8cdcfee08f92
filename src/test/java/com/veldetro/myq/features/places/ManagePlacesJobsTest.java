package com.veldetro.myq.features.places;

import static com.veldetro.myq.activity.HomeTabsJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ListFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.activity.HomeTabsJobsTest;
import com.google.gson.JsonObject;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.features.places.devices.SoftwareUpdateFragment;
import com.veldetro.myq.view.ErrorFlagView;
import com.veldetro.myq.veldetro.R;
import com.veldetro.start.AppHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ManagePlacesJobsTest extends AppHost {

    /** The manage tab lists the stand-in's hub and lock; a tap on the hub opens its info screen for that hub. */
    @Test
    public void manageListsHubAndLockAndOpensHubInfo() throws Exception {
        HomeTabsActivity home = HomeTabsJobsTest.signIn();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_manage_devices, 0);
        run(2);
        assertTrue(texts(home.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Home Hub", "Front Door Lock")));
        ViewGroup hubs = home.findViewById(R.id.gateways_list_container);
        hubs.getChildAt(0).performClick();
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("gateway_info", next.getStringExtra("requested_fragment"));
        assertEquals("GW0300000001", next.getStringExtra("gateway_id"));
    }

    /** The hub's Edit item opens the name screen; the saved name is the stand-in's and the list's. */
    @Test
    public void hubRenamedFromItsEditScreen() throws Exception {
        HomeTabsActivity home = openManage();
        choose(((ViewGroup) home.findViewById(R.id.gateways_list_container)).getChildAt(0), R.id.context_menu_edit);
        GatewayActivity gw = Robolectric.buildActivity(GatewayActivity.class,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((TextView) gw.findViewById(R.id.edit_deviceedit_device_name)).setText("Barn Hub");
        gw.findViewById(R.id.button_right).performClick();
        run(2);
        assertEquals("Barn Hub", cloud.state().device("GW0300000001").get("name").getAsString());
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_manage_devices, 0);
        run(1);
        assertTrue(texts(home.getWindow().getDecorView()).contains("Barn Hub"));
        cloud.state().device("GW0300000001").addProperty("name", "Home Hub");
    }

    /** On the hub's info screen, Delete on the lamp's row removes it from the stand-in and the list. */
    @Test
    public void deviceDeletedFromHubInfo() throws Exception {
        HomeTabsActivity home = openManage();
        ((ViewGroup) home.findViewById(R.id.gateways_list_container)).getChildAt(0).performClick();
        GatewayActivity gw = Robolectric.buildActivity(GatewayActivity.class,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        run(1);
        ListFragment info = (ListFragment) gw.getSupportFragmentManager().findFragmentByTag("gateway_info");
        ListView list = info.getListView();
        int row = 0;
        while (!((Device2) list.getItemAtPosition(row)).getName().equals("Porch Lamp")) row++;
        list.setSelection(row);
        run(0.5);
        choose(list.getChildAt(row - list.getFirstVisiblePosition()), R.id.delete_device);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(2);
        assertEquals(null, cloud.state().device("LM0000000003"));
        assertEquals(2, list.getCount());
        assertTrue(!texts(list).contains("Porch Lamp"));
    }

    /** The camera's row is listed; its Delete item removes the camera from the stand-in and the list. */
    @Test
    public void cameraDeletedFromItsRow() throws Exception {
        JsonObject camera = cloud.state().device("CM0000000005");
        try {
            HomeTabsActivity home = openManage();
            ViewGroup cameras = home.findViewById(R.id.lintelliviosn_camera_list_container);
            assertEquals(java.util.Arrays.asList("Garage Camera"), texts(cameras));
            assertTrue(cameras.getChildAt(0).getHeight() > 0 && home.findViewById(R.id.intelliviosn_cameras_header).getBottom() <= cameras.getTop());
            choose(cameras.getChildAt(0), R.id.context_menu_delete);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            run(2);
            assertEquals(null, cloud.state().device("CM0000000005"));
            assertEquals(0, cameras.getChildCount());
        } finally {
            cloud.state().devices.put("CM0000000005", camera);
        }
    }

    /** A Nest structure is listed under partners; a tap opens its devices titled by the structure. */
    @Test
    public void nestStructureOpensItsDevices() throws Exception {
        cloud.state().addDevice("acc-1", "NS0000000011", "neststructure", "Cabin", null);
        cloud.state().addDevice("acc-1", "NC0000000012", "nestcamera", "Cabin Camera", "NS0000000011");
        try {
            HomeTabsActivity home = openManage();
            ViewGroup partners = home.findViewById(R.id.linked_partners_list_container);
            assertTrue(texts(partners).contains("Nest Cabin"));
            partners.getChildAt(0).performClick();
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            GatewayActivity gw = Robolectric.buildActivity(GatewayActivity.class, next).setup().get();
            run(2);
            assertTrue(texts(gw.getWindow().getDecorView()).contains("Cabin Camera"));
        } finally {
            cloud.state().devices.remove("NS0000000011");
            cloud.state().devices.remove("NC0000000012");
        }
    }

    /** An offline door's Offline flag opens the offline instructions for its hub; the link opens the hub's Wi-Fi setup. */
    @Test
    public void offlineFlagOpensInstructions() throws Exception {
        cloud.state().device("GD0000000002").getAsJsonObject("state").addProperty("online", false);
        try {
            HomeTabsActivity home = HomeTabsJobsTest.signIn();
            find(home.getWindow().getDecorView(), ErrorFlagView.class).performClick();
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("GW0300000001", next.getStringExtra("gateway_id"));
            GatewayActivity gw = Robolectric.buildActivity(GatewayActivity.class, next).setup().get();
            List<String> shown = texts(gw.findViewById(R.id.layout_list_container));
            assertEquals(java.util.Arrays.asList(gw.getResources().getStringArray(R.array.device_offline_instructions)), shown);
            TextView link = (TextView) find(gw.findViewById(R.id.layout_list_container), TextView.class, gw.getString(R.string.tap_to_update_settings));
            ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
            next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("smart_hub_choose_led_color", next.getStringExtra("request_tag"));
            assertTrue(gw.isFinishing());
        } finally {
            cloud.state().device("GD0000000002").getAsJsonObject("state").addProperty("online", true);
        }
    }

    /** An Arrayent hub whose update was abandoned offers the update page; a newly registered one shows the update notice. */
    @Test
    public void hubSoftwareUpdate() throws Exception {
        JsonObject hub = cloud.state().device("GW0300000001");
        hub.addProperty("device_platform", "arrayent");
        hub.getAsJsonObject("state").addProperty("pending_bootload_abandoned", true);
        try {
            HomeTabsActivity home = openManage();
            ((ViewGroup) home.findViewById(R.id.gateways_list_container)).getChildAt(0).findViewById(R.id.image_right_arrow).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            run(0.5);
            Intent web = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertTrue(web.getStringExtra("web_view_url").endsWith("/Home/UpdateDevice?serialNumber=GW0300000001"));
            cloud.state().addDevice("acc-1", "GW0300000021", "hub", "Hub", null).addProperty("device_platform", "arrayent");
            GatewayActivity gw = Robolectric.buildActivity(GatewayActivity.class,
                    new Intent().putExtra("requested_fragment", "register_gateway")).setup().get();
            ((TextView) gw.findViewById(R.id.edit_register_gateway_serial1)).setText("030");
            ((TextView) gw.findViewById(R.id.edit_register_gateway_serial2)).setText("000");
            ((TextView) gw.findViewById(R.id.edit_register_gateway_serial3)).setText("0021");
            Shadows.shadowOf(gw).clickMenuItem(R.id.submit);
            run(4);
            gw.findViewById(R.id.button_right).performClick();
            run(3);
            assertTrue(gw.getSupportFragmentManager().findFragmentByTag("tag") instanceof SoftwareUpdateFragment);
            gw.findViewById(R.id.button_device_managenment).performClick();
            assertTrue(gw.isFinishing());
        } finally {
            hub.addProperty("device_platform", "myq");
            hub.getAsJsonObject("state").remove("pending_bootload_abandoned");
            cloud.state().devices.remove("GW0300000021");
        }
    }

    /** The first view of the type under root (with the text, when one is given). */
    private static View find(View root, Class<?> type, String... text) {
        if (type.isInstance(root) && (text.length == 0 || ((TextView) root).getText().toString().contains(text[0]))) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), type, text);
                if (v != null) return v;
            }
        return null;
    }

    /** Long-presses a row and picks the item from the context menu the window shows. */
    private static void choose(View row, int itemId) {
        row.performLongClick();
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < items.getCount(); i++)
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) items.performItemClick(null, i, i);
    }

    private static HomeTabsActivity openManage() throws Exception {
        HomeTabsActivity home = HomeTabsJobsTest.signIn();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_manage_devices, 0);
        run(2);
        return home;
    }
}
