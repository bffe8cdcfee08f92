package com.veldetro.myq.features.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.FeatureFlags;
import com.veldetro.myq.features.login.auth.OAuthScope;
import com.veldetro.myq.features.startup.StartupWelcomeActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.start.FreshAppHost;

import java.net.HttpURLConnection;
import java.net.URL;

import net.openid.appauth.AuthorizationManagementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** OAuth sign-in with AppAuth against the stand-in, the expired token refreshed, then the registered-devices list with revoke. */
@RunWith(RobolectricTestRunner.class)
public class OAuthJobsTest extends FreshAppHost {

    private static Intent started(Class<?> type) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = Shadows.shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        }
        throw new AssertionError("not started: " + type.getName());
    }

    /** The browser's part: signs in on the authorise page and returns where it redirects to. */
    private static Uri browserSignIn(Uri authorize) throws Exception {
        Uri page = authorize.buildUpon().appendQueryParameter("username", "demo@example.com")
                .appendQueryParameter("password", "Demo-pass1").build();
        HttpURLConnection c = (HttpURLConnection) new URL(page.toString()).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        return Uri.parse(c.getHeaderField("Location"));
    }

    /** The phone's browser, for AppAuth's BrowserSelector. */
    private static void installBrowser(Application app) {
        android.content.pm.PackageInfo browser = new android.content.pm.PackageInfo();
        browser.packageName = "com.example.browser";
        browser.signatures = new android.content.pm.Signature[] {new android.content.pm.Signature("0a")};
        Shadows.shadowOf(app.getPackageManager()).installPackage(browser);
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = browser.packageName;
        info.activityInfo.name = "Browser";
        info.filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        info.filter.addCategory(Intent.CATEGORY_BROWSABLE);
        info.filter.addDataScheme("http");
        info.filter.addDataScheme("https");
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), info);
    }

    private static void device(String id, String model) {
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        d.addProperty("user", "demo@example.com");
        d.addProperty("model", model);
        cloud.state().smartDevices.put(id, d);
    }

    @Test
    public void oauthSignInExchangesTheCodeAndListsDevicesThatCanBeRevoked() throws Exception {
        FeatureFlags.getInstance().addEnabledFlags("enable_p30x_oauth");
        cloud.state().tokenLifetimeSeconds = 3;
        device("phone-1", "Old phone");
        Application app = RuntimeEnvironment.getApplication();
        installBrowser(app);
        Robolectric.buildActivity(StartupWelcomeActivity.class, StartupWelcomeActivity.createIntent(
                app, true, null, OAuthScope.DEFAULT_SCOPES)).setup();
        run(4);
        ActivityController<AuthorizationManagementActivity> appAuth =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, started(AuthorizationManagementActivity.class)).setup();
        Uri authorize = Shadows.shadowOf(appAuth.get()).getNextStartedActivity().getData();
        Uri redirect = browserSignIn(authorize);
        appAuth.newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(app, redirect)).resume();

        Robolectric.buildActivity(OAuthRedirectUriReceiverActivity.class, started(OAuthRedirectUriReceiverActivity.class)).setup();
        UserDeviceRegistrationActivity devices = Robolectric.buildActivity(UserDeviceRegistrationActivity.class,
                started(UserDeviceRegistrationActivity.class)).setup().get();
        run(5);
        assertTrue(AppServices.getLoginManager().isLoggedIn());
        cloud.state().tokenLifetimeSeconds = 3600;
        assertEquals(null, AppServices.getLoginManager().getAccessToken());
        Robolectric.buildActivity(com.veldetro.myq.activity.HomeTabsActivity.class).setup();
        run(3);
        assertEquals("demo@example.com", cloud.state().accessTokens.get(AppServices.getLoginManager().getAccessToken()));
        RecyclerView list = devices.findViewById(com.veldetro.myq.resources.ResourceIds.Ids.list);
        assertEquals(1, list.getAdapter().getItemCount());
        devices.findViewById(com.veldetro.myq.resources.ResourceIds.Ids.revokeButton).performClick();
        run(2);
        FeatureFlags.getInstance().clearEnabledFlags();
        assertTrue(cloud.state().smartDevices.isEmpty());
        started(StartupWelcomeActivity.class);
    }
}
