package com.veldetro.myq.features.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.veldetro.myq.features.account.SignedInHost;
import com.veldetro.myq.veldetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GdprJobsTest extends SignedInHost {

    /** Both boxes checked and accept records the consent at the cloud and closes the screen. */
    @Test
    public void policyConsentAccepted() throws Exception {
        cloud.state().user("demo@example.com").addProperty("TermsAccepted", false);
        signIn();
        GDPRConsentActivity activity = Robolectric.buildActivity(GDPRConsentActivity.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.check_box1)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.check_box2)).setChecked(true);
        activity.findViewById(R.id.button_gdpr_give_consent).performClick();
        until(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertTrue(cloud.state().user("demo@example.com").get("TermsAccepted").getAsBoolean());
    }

    /** Accept without both boxes shows why consent is needed; remind later postpones the prompt a day. */
    @Test
    public void consentMissingAndRemindLater() throws Exception {
        signIn();
        GDPRConsentActivity activity = Robolectric.buildActivity(GDPRConsentActivity.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.check_box1)).setChecked(true);
        activity.findViewById(R.id.button_gdpr_give_consent).performClick();
        run(0.5);
        assertEquals("GDPRRequiresConsentSignupFragment", activity.getContentTag());
        activity.onBackPressed();
        run(0.5);
        activity.findViewById(R.id.button_gdpr_consent_remind_me_later).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(GdprConsentHelper.shouldShowConsent());
    }
}
