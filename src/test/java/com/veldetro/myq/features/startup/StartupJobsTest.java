package com.veldetro.myq.features.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.features.login.LoginActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.start.FreshAppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Welcome carousel, get started, compatibility check and terms. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest extends FreshAppHost {

    private static Intent next(Activity a) {
        return Shadows.shadowOf(a.getApplication()).getNextStartedActivity();
    }

    private static Fragment tap(BaseActivity a, int id) {
        a.findViewById(id).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return a.getCurrentFragment();
    }

    @Test
    public void welcomeCarouselAdvancesAndGetStartedLeadsToSignInOrSignUp() throws Exception {
        StartupWelcomeActivity welcome = Robolectric.buildActivity(StartupWelcomeActivity.class).setup().get();
        android.support.v4.view.ViewPager pager = welcome.findViewById(R.id.pager_startup_screen);
        run(3.2);
        assertEquals(1, pager.getCurrentItem());
        welcome.findViewById(R.id.button_startup_get_started).performClick();
        assertEquals(LoginGetStartedActivity.class.getName(), next(welcome).getComponent().getClassName());

        LoginGetStartedActivity options = Robolectric.buildActivity(LoginGetStartedActivity.class).setup().get();
        options.findViewById(R.id.button_sign_up).performClick();
        Intent signUp = next(options);
        assertEquals(LoginActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals("fragment_account_create", signUp.getStringExtra("requested_fragment"));
    }

    @Test
    public void compatibilityCheckGoesFromBrandThroughLogosToGetStartedOrBuyNow() {
        CompatibilityActivity a = Robolectric.buildActivity(CompatibilityActivity.class).setup().get();
        assertTrue(tap(a, R.id.button_compatibility_veldetro_logo) instanceof WifiLogoFragment);
        assertTrue(tap(a, R.id.button_compatibility_wifi_no) instanceof MyqLogoFragment);
        assertTrue(tap(a, R.id.button_compatibility_myq_yes) instanceof BuyNowFragment);
        assertEquals(a.getString(R.string.Home_Bridge_Description),
                ((android.widget.TextView) a.findViewById(R.id.text_compatibility_device_description)).getText().toString());
        a.popBackStackTo("Compatibility_WiFi_Logo", false);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(tap(a, R.id.button_compatibility_wifi_yes) instanceof GetStartedFragment);
        tap(a, R.id.button_compatibility_get_started);
        assertTrue(a.isFinishing());
        assertEquals(LoginGetStartedActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void termsScreenOpensTheLicensePage() throws Exception {
        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        assertTrue(a.getContentFragment() instanceof TermsOfServiceFragment);
        a.findViewById(R.id.text_tos_license).performClick();
        run(4);
        Intent page = next(a);
        assertEquals("com.veldetro.myq.activity.WebViewFragmentActivity", page.getComponent().getClassName());
        assertEquals(a.getString(R.string.LicenseAndTermsURL), page.getStringExtra("web_view_url"));
    }
}
