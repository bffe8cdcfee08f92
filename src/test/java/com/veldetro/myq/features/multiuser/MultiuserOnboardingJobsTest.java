package com.veldetro.myq.features.multiuser;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.features.account.SignedInHost;
import com.veldetro.myq.features.splashscreen.MultiuserOnboardingActivity;
import com.veldetro.myq.veldetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MultiuserOnboardingJobsTest extends SignedInHost {

    /** The multi-user onboarding's Add user opens People and goes straight on to the invite form. */
    @Test
    public void onboardingAddUserOpensInvite() throws Exception {
        cloud.state().user("demo@example.com").addProperty("Features", "enable_v5,enable_mu_release");
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiuserOnboardingActivity.class)
                .putExtra("requested_fragment", "mu_onboarding_main_screen");
        MultiuserOnboardingActivity onboarding = Robolectric.buildActivity(MultiuserOnboardingActivity.class, intent).setup().get();
        onboarding.findViewById(R.id.button_mu_onboarding_add_user).performClick();
        HomeTabsActivity home = next();
        run(0.5);
        assertEquals("manage_users", home.getContentTag());
        assertEquals(ManageUserActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
