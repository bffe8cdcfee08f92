package com.veldetro.myq.features.amazonkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.veldetro.account.device.LoginManager;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.features.account.SignedInHost;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.splashscreen.SplashActivity;
import com.veldetro.myq.veldetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AmazonKeyJobsTest extends SignedInHost {

    /** With a remembered login, the partner deep link opens the authorisation for the account; Allow sends the code back to the redirect (and logs it). */
    @Test
    public void deepLinkAuthorisesAmazonKey() throws Exception {
        AmazonKeyAuthActivity auth = openAuthorisation();
        assertEquals(auth.getString(R.string.amazonKeyAuthConfirmation, "Demo Home"),
                ((TextView) auth.findViewById(R.id.text_amazon_key_auth_title)).getText().toString());
        allowAndReturnToPartner(auth);
        assertTrue(FirebaseAnalytics.getInstance(auth).getLoggedEvents().contains(AnalyticsEvents.FlowEvent.AMAZON_KEY_LINKED.getValue()));
    }

    /** With the partner list on (v5 partner client): Allow sends the request's values and returns code and state to the redirect. */
    @Test
    public void partnerListAuthorisesAmazonKey() throws Exception {
        cloud.state().user("demo@example.com").addProperty("Features", "enable_v5,enable_lock_device_type,enable_v5_partnerlist");
        allowAndReturnToPartner(openAuthorisation());
        assertTrue(cloud.state().requests.stream().anyMatch(r -> r.startsWith("GET /api/v5/OAuth2/Auth?")));
    }

    private static AmazonKeyAuthActivity openAuthorisation() throws Exception {
        new LoginManager().beginLogin("demo@example.com", "Demo-pass1", (response, user, pass) -> { });
        until(() -> AppServices.getServerConfig().hasSecurityToken());
        AppServices.getPreferences().setRememberLogin(true);
        AppServices.getPreferences().save();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("myq://app/partners/amazon/OauthAccount?response_type=code"
                + "&client_id=amzn-key&redirect_uri=https%3A%2F%2Fkey.example.com%2Fcb&state=st-7&scope=access"));
        Robolectric.buildActivity(SplashActivity.class, link).setup();
        until(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next();
    }

    private static void allowAndReturnToPartner(AmazonKeyAuthActivity auth) throws Exception {
        auth.findViewById(R.id.button_next).performClick();
        until(() -> Shadows.shadowOf(auth).peekNextStartedActivity() != null);
        Uri back = Shadows.shadowOf(auth).getNextStartedActivity().getData();
        assertEquals("key.example.com", back.getHost());
        assertEquals("st-7", back.getQueryParameter("state"));
        assertTrue(back.getQueryParameter("code").length() > 0);
    }
}
