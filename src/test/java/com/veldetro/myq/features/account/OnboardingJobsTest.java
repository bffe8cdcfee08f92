package com.veldetro.myq.features.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.features.splashscreen.FeatureOnboardingActivity;
import com.veldetro.myq.veldetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OnboardingJobsTest extends SignedInHost {

    /** The feature onboarding pages on with Next; Start now on the last page opens a new schedule and records that it was shown. */
    @Test
    public void featureOnboardingStartNow() throws Exception {
        signIn();
        FeatureOnboardingActivity onboarding = Robolectric.buildActivity(FeatureOnboardingActivity.class).setup().get();
        ViewPager pager = onboarding.findViewById(R.id.pager);
        onboarding.findViewById(R.id.next).performClick();
        onboarding.findViewById(R.id.next).performClick();
        run(0.5);
        assertEquals(2, pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.image_splashdetails_start_now).isShown()) {
                pager.getChildAt(i).findViewById(R.id.image_splashdetails_start_now).performClick();
            }
        }
        android.content.Intent next = Shadows.shadowOf(onboarding).getNextStartedActivity();
        assertEquals(HomeTabsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("new_Schedule", next.getStringExtra("requested_fragment"));
        assertTrue(onboarding.isFinishing());
        assertTrue(AppServices.getPreferences().getOnBoardingFeature().contains("multiuser_main"));
    }

    /** Each start of the signed-in home counts a launch; the launch that reaches the count (15, past 30 days) shows the review prompt. */
    @Test
    public void reviewPromptOnTheLaunchItsCountersReach() throws Exception {
        signIn();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName() + ".appirater", 0).edit().putLong("launch_count", 13)
                .putInt("versioncode", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 31 * 86400000L).commit();
        Robolectric.buildActivity(HomeTabsActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        Robolectric.buildActivity(HomeTabsActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.text_appirater_rate));
    }

    /** The existing-device-name warning's link returns result 1 (change names); No thanks just closes. */
    @Test
    public void existingDeviceNameWarning() throws Exception {
        ExistingDeviceNameWarningActivity warning = Robolectric.buildActivity(ExistingDeviceNameWarningActivity.class).setup().get();
        TextView link = warning.findViewById(R.id.text_tap_here_link);
        Spanned text = (Spanned) link.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("Tap here", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        spans[0].onClick(link);
        assertEquals(1, Shadows.shadowOf(warning).getResultCode());
        assertTrue(warning.isFinishing());
        ExistingDeviceNameWarningActivity other = Robolectric.buildActivity(ExistingDeviceNameWarningActivity.class).setup().get();
        other.findViewById(R.id.button_no_thanks).performClick();
        assertEquals(android.app.Activity.RESULT_CANCELED, Shadows.shadowOf(other).getResultCode());
        assertTrue(other.isFinishing());
    }
}
