package com.veldetro.myq.features.analytics;

import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.Tracker;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.features.account.SignedInHost;
import com.veldetro.myq.features.multiuser.ManageUserActivity;
import com.veldetro.myq.veldetro.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobsTest extends SignedInHost {

    /** People's view load and an invite refused for unmatched e-mails reach the analytics tracker; the cloud calls reach the crash log. */
    @Test
    public void eventsAndCrashLogReachStandIns() throws Exception {
        cloud.state().user("demo@example.com").addProperty("Features", "enable_v5,enable_mu_release");
        signIn();
        HomeTabsActivity home = Robolectric.buildActivity(HomeTabsActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_people, 0);
        run(1);
        home.findViewById(R.id.add_new).performClick();
        ManageUserActivity manage = next();
        ((EditText) manage.findViewById(R.id.user_email)).setText("pat@example.com");
        ((EditText) manage.findViewById(R.id.confirm_email)).setText("pam@example.com");
        Shadows.shadowOf(manage).clickMenuItem(R.id.send);
        assertTrue(hit("manage_users_view_load", ""));
        assertTrue(hit("add_user", "add_user_Validation_Error_" + manage.getString(R.string.Email_Not_Match)));
        assertTrue(Crashlytics.getLogs().stream().anyMatch(l -> l.contains("api/v5/Accounts/acc-1/Users")));
    }

    private static boolean hit(String action, String label) {
        for (Map<String, String> h : Tracker.getSentHits())
            if (action.equals(h.get("&ea")) && String.valueOf(h.get("&el")).endsWith(label)) return true;
        return false;
    }
}
