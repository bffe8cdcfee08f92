package com.veldetro.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppPreferences;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.MyQApplication;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.device.LinkSpan;
import com.veldetro.myq.features.alerts.RulesActivity;
import com.veldetro.myq.features.iv_cameras.DSActivity;
import com.veldetro.myq.features.login.LoginActivity;
import com.veldetro.myq.features.splashscreen.DownloadAppUrgentNoticeActivity;
import com.veldetro.myq.features.splashscreen.SplashActivity;
import com.veldetro.myq.features.startup.CompatibilityActivity;
import com.veldetro.myq.features.startup.SignUpRedirectActivity;
import com.veldetro.myq.veldetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app's start and shell, from the host's start against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends AppHost {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The user signed in earlier with remember me: the stored credentials the app keeps. */
    private static void storedLogin(String password) {
        AppPreferences prefs = AppServices.getPreferences();
        prefs.setKeyUsername("demo@example.com");
        prefs.setPassword(password);
        prefs.setRememberLogin(true);
        prefs.save();
    }

    @Test
    public void launcherShowsTheDeactivationNoticeWithStoreAndFaqActions() throws Exception {
        assertTrue(app instanceof MyQApplication);
        Robolectric.buildActivity(SplashActivity.class).setup();
        run(1.5);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());

        notice.findViewById(R.id.button_playstore).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details"));

        TextView message = notice.findViewById(R.id.deactivation_msg);
        LinkSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), LinkSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(message);
        run(2);
        assertEquals(app.getString(R.string.NewmyQAppFAQUrl), nextStarted().getDataString());
    }

    @Test
    public void deepLinksAreRoutedAfterTheStoredLogin() throws Exception {
        String base = "https://myqexternal.myqdevice.com/partners/";
        assertRoute(base + "openDeviceByID?device_id=GD0000000002", HomeTabsActivity.class,
                "partners_requested_device_id", "GD0000000002");
        assertRoute(base + "deviceSettings?device_id=LM0000000003", HomeTabsActivity.class,
                "device_id_for_device_management_page", "LM0000000003");
        assertRoute(base + "compatibility", CompatibilityActivity.class, null, null);
    }

    private void assertRoute(String link, Class<? extends Activity> target, String extra, String value) throws Exception {
        storedLogin("Demo-pass1");
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        Intent routed = null;
        for (int i = 0; i < 50 && routed == null; i++) {
            run(0.2);
            for (Intent next = nextStarted(); next != null; next = nextStarted()) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(target.getName())) {
                    routed = next;
                }
            }
        }
        assertNotNull(link + cloud.state().requests, routed);
        if (extra != null) {
            assertEquals(value, routed.getStringExtra(extra));
        }
    }

    @Test
    public void notificationOpensTheCameraScreenWithTheEvent() throws Exception {
        ((MyQApplication) app).openFromNotification("CM0000000005", "acc-1", "ev-1");
        Intent open = nextStarted();
        assertEquals(DSActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("ev-1", open.getStringExtra("Notification_EventId"));
        assertNotNull(Robolectric.buildActivity(DSActivity.class, open).setup().get());
    }

    @Test
    public void urgentNoticeAndSignUpRedirectOpenTheStore() {
        Activity notice = Robolectric.buildActivity(DownloadAppUrgentNoticeActivity.class).setup().get();
        notice.findViewById(R.id.button_download_now_new_app).performClick();
        assertTrue(nextStarted().getDataString().startsWith("https://play.google.com/store/apps/details"));
        notice.findViewById(R.id.image_exit_white).performClick();
        assertTrue(notice.isFinishing());

        Activity redirect = Robolectric.buildActivity(SignUpRedirectActivity.class).setup().get();
        redirect.findViewById(R.id.button_redirect_new_app).performClick();
        assertTrue(nextStarted().getDataString().startsWith("https://play.google.com/store/apps/details"));
    }

    @Test
    public void sessionGuardLogsInAgainOrSendsTheUserToLogin() throws Exception {
        storedLogin("Demo-pass1");
        Robolectric.buildActivity(DownloadAppUrgentNoticeActivity.class).setup();
        run(3);
        assertTrue(AppServices.getServerConfig().hasSecurityToken());
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            assertFalse(LoginActivity.class.getName().equals(next.getComponent() == null ? "" : next.getComponent().getClassName()));
        }

        AppServices.getServerConfig().setSecurityToken("");
        storedLogin("wrong-password");
        Robolectric.buildActivity(DownloadAppUrgentNoticeActivity.class).setup();
        run(3);
        Intent login = nextStarted();
        while (login != null && (login.getComponent() == null || !login.getComponent().getClassName().equals(LoginActivity.class.getName()))) {
            login = nextStarted();
        }
        assertNotNull(login);
    }
}
