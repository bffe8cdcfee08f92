package com.veldetro.myq.features.multiuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.activity.HomeTabsJobsTest;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.features.account.SignedInHost;
import com.veldetro.myq.veldetro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchAccountJobsTest extends SignedInHost {

    /** With a second (accepted) account the header shows the selected one; the dialog switches to the other, whose devices then show, and only they, each row named; as a Family member the drawer offers no Manage devices. */
    @Test
    public void headerAndSwitchAccount() throws Exception {
        String other = otherAccount("Lake", "Family", "98");
        HomeTabsActivity home = Robolectric.buildActivity(HomeTabsActivity.class).setup().get();
        TextView header = home.findViewById(R.id.text_acctheader_account_description);
        until(() -> header.isShown());
        assertEquals("Demo Home", header.getText().toString());
        switchTo(home, "Lake House");
        assertEquals(other, AppServices.getAppState().getSelectedAccountId());
        assertEquals("Lake House", header.getText().toString());
        run(11);
        assertTrue(HomeTabsJobsTest.texts(home.getWindow().getDecorView()).toString().matches(".*Lake Door, [^,]*, Closed .*"));
        assertEquals(Arrays.asList("Lake Door"), names(home.findViewById(R.id.devices_view)));
        assertFalse(((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.nav_manage_devices).isVisible());
    }

    /** Switched on the grid to an account the user administers, the grid and Manage devices show that account's hub and devices, not the own account's. */
    @Test
    public void gridAndManageDevicesShowTheSelectedAccount() throws Exception {
        otherAccount("Hill", "Admin", "96");
        HomeTabsActivity home = Robolectric.buildActivity(HomeTabsActivity.class).setup().get();
        home.showGridView();
        until(() -> home.findViewById(R.id.pager) != null && ((View) home.findViewById(R.id.text_acctheader_account_description)).isShown());
        switchTo(home, "Hill House");
        until(() -> HomeTabsJobsTest.texts(home.findViewById(R.id.pager)).contains("Hill Door"));
        ViewPager pager = home.findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(Arrays.asList("Hill Door"), names(pager.getChildAt(0).findViewById(R.id.devices_view)));
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_manage_devices, 0);
        run(2);
        List<String> texts = HomeTabsJobsTest.texts(home.getWindow().getDecorView());
        assertTrue(texts.contains("Hill Hub") && !texts.contains("Home Hub"));
    }

    /** "<place> House", owned by another user, with a hub and its door; the demo user an accepted member in the role given; signed in. */
    private static String otherAccount(String place, String role, String serial) throws Exception {
        cloud.state().user("demo@example.com").addProperty("Features", "enable_v5,enable_mu_release");
        String other = cloud.state().createAccount("owner@example.com", place + " House").get("Id").getAsString();
        cloud.state().invite(other, "demo@example.com", role, "Neighbour").addProperty("Accepted", true);
        cloud.state().addDevice(other, "GW03000000" + serial, "hub", place + " Hub", null);
        cloud.state().addDevice(other, "GD00000000" + serial, "garagedooropener", place + " Door", "GW03000000" + serial);
        signIn();
        return other;
    }

    /** Taps the account header and, in the switch dialog, the named account's row. */
    static void switchTo(HomeTabsActivity home, String name) throws Exception {
        ((View) home.findViewById(R.id.layout_acctheader)).performClick();
        run(0.5);
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("switch_account");
        LinearLayout rows = dialog.getView().findViewById(R.id.account_list_container);
        until(() -> rows.getChildCount() == cloud.state().accountsOf("demo@example.com").size());
        for (int i = 0; i < rows.getChildCount(); i++)
            if (HomeTabsJobsTest.texts(rows.getChildAt(i)).toString().contains(name)) rows.getChildAt(i).performClick();
        run(1);
    }

    /** The display names of the devices an adapter view holds. */
    private static List<String> names(AdapterView<?> view) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) names.add(((Device2) view.getAdapter().getItem(i)).getDisplayName(view.getContext()));
        return names;
    }
}
