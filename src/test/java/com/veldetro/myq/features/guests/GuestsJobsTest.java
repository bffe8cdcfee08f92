package com.veldetro.myq.features.guests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.features.account.SignedInHost;
import com.veldetro.myq.veldetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuestsJobsTest extends SignedInHost {

    /** With guest access on, the drawer's Guests opens the guests screen, which shows its no-guests message. */
    @Test
    public void guestsScreen() throws Exception {
        cloud.state().user("demo@example.com").addProperty("Features", "enable_v5,enable_mu_release,guest_access");
        signIn();
        HomeTabsActivity home = Robolectric.buildActivity(HomeTabsActivity.class).setup().get();
        NavigationView drawer = home.findViewById(R.id.navigation_view);
        assertTrue(drawer.getMenu().findItem(R.id.nav_guests).isVisible());
        drawer.getMenu().performIdentifierAction(R.id.nav_guests, 0);
        run(0.5);
        assertEquals(home.getString(R.string.Guests), home.getTitle().toString());
        TextView empty = home.findViewById(R.id.guestsNone).findViewById(R.id.text_emptymsg_text);
        assertTrue(empty.isShown());
        assertEquals(home.getString(R.string.Account_No_AccountGuests), empty.getText().toString());
    }
}
