package com.veldetro.myq.features.help;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.webkit.WebView;
import android.widget.ListView;

import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.activity.WebViewFragmentActivity;
import com.veldetro.myq.features.account.SignedInHost;
import com.veldetro.myq.veldetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HelpJobsTest extends SignedInHost {

    /** Help lists its pages; License opens the page the region content names in the app's web view; Support calls the number the content gives. */
    @Test
    public void helpPagesAndSupportCall() throws Exception {
        cloud.state().data.getAsJsonObject("content").addProperty("https://www.veldetro.com/licenseandterms", "{base}/content/terms");
        cloud.state().data.getAsJsonObject("content").addProperty("1-800-555-0100", "1-800-555-0199");
        signIn();
        HomeTabsActivity home = Robolectric.buildActivity(HomeTabsActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_help, 0);
        run(0.5);
        ListView list = home.findViewById(R.id.list);
        assertEquals(5, list.getAdapter().getCount());
        list.performItemClick(null, 2, 2);
        until(() -> Shadows.shadowOf(home).peekNextStartedActivity() != null);
        WebViewFragmentActivity web = next();
        run(0.5);
        WebView page = web.findViewById(R.id.fragment_webview_webview);
        assertEquals(cloud.baseUrl() + "/content/terms", Shadows.shadowOf(page).getLastLoadedUrl());

        list.performItemClick(null, 1, 1);
        SupportActivity support = next();
        support.findViewById(R.id.call_tech_support).performClick();
        ShadowActivity shadow = Shadows.shadowOf(support);
        until(() -> shadow.getLastRequestedPermission() != null);
        support.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1-800-555-0199", dial.getDataString());
    }
}
