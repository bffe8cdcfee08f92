package com.veldetro.myq.features.places;

import static com.veldetro.myq.activity.HomeTabsJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.ViewGroup;

import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.activity.HomeTabsJobsTest;
import com.veldetro.myq.veldetro.R;
import com.veldetro.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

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
}
