package com.veldetro.myq.features.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.activity.WebViewFragmentActivity;
import com.veldetro.myq.veldetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountLinkingJobsTest extends SignedInHost {

    /** From the drawer: a linked partner is unlinked at the cloud, then offers Link, which opens its authorisation page; another partner launches its web page. */
    @Test
    public void partnersUnlinkLinkLaunch() throws Exception {
        JsonObject delivery = cloud.state().partners.get("1");
        delivery.addProperty("WebUri", "");
        JsonArray paired = new JsonArray();
        paired.add("demo@example.com");
        delivery.add("_paired", paired);
        signIn();
        HomeTabsActivity home = Robolectric.buildActivity(HomeTabsActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_partners, 0);
        AccountLinkingActivity linking = next();
        ViewPager pager = linking.findViewById(R.id.viewpager_acctlinking_partners);
        until(() -> page(pager, "In-garage delivery") != null);
        page(pager, "In-garage delivery").findViewById(R.id.button_acctpartners_unlink).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> page(pager, "In-garage delivery").findViewById(R.id.button_acctpartners_link).isShown());
        assertEquals(0, delivery.getAsJsonArray("_paired").size());
        page(pager, "In-garage delivery").findViewById(R.id.button_acctpartners_link).performClick();
        until(() -> Shadows.shadowOf(linking).peekNextStartedActivity() != null);
        Intent web = Shadows.shadowOf(linking).getNextStartedActivity();
        assertEquals(WebViewFragmentActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("web_view_url").endsWith("/partner/authorize?partner=1"));
        pager.setCurrentItem(1);
        run(0.5);
        page(pager, "Control by voice").findViewById(R.id.button_acctpartners_launch).performClick();
        assertEquals("http://127.0.0.1/partner/2", Shadows.shadowOf(linking).getNextStartedActivity().getDataString());
    }

    private static View page(ViewPager pager, String description) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView text = pager.getChildAt(i).findViewById(R.id.text_acctpartners_description);
            if (text != null && description.contentEquals(text.getText())) return pager.getChildAt(i);
        }
        return null;
    }
}
