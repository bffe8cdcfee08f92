package com.veldetro.myq.features.places;

import static com.veldetro.myq.activity.HomeTabsJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ListFragment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.activity.HomeTabsJobsTest;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.veldetro.R;
import com.veldetro.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ManagePlacesJobsTest extends AppHost {

    /** C3: the manage tab lists the stand-in's hub and lock; a tap on the hub opens its info screen for that hub. */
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

    /** C3: the hub's Edit item opens the name screen; the saved name is the stand-in's and the list's. */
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

    /** C3: on the hub's info screen, Delete on the lamp's row removes it from the stand-in and the list. */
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
