package com.veldetro.myq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.design.widget.NavigationView;
import android.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.MyQApplication;
import com.veldetro.myq.dialog.NotificationSoundChooser;
import com.veldetro.myq.features.account.UserAccountActivity;
import com.veldetro.myq.features.login.LoginActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.start.AppHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class HomeTabsJobsTest extends AppHost {

    /** Signs in on the login screen with the stand-in's user and starts the screen the app opens next. */
    public static HomeTabsActivity signIn() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.username)).setText("demo@example.com");
        ((TextView) login.findViewById(R.id.password)).setText("Demo-pass1");
        login.findViewById(R.id.login_button).performClick();
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            run(0.2);
            next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("nothing started after sign-in: " + cloud.state().requests, next);
        assertEquals(HomeTabsActivity.class.getName(), next.getComponent().getClassName());
        HomeTabsActivity home = Robolectric.buildActivity(HomeTabsActivity.class, next).setup().get();
        run(2);
        return home;
    }

    /** After sign-in the home shows the devices; drawer tabs switch the content; the chooser switches the view. */
    @Test
    public void homeTabsAfterSignIn() throws Exception {
        HomeTabsActivity home = signIn();
        assertEquals("ListView", home.getCurrentFragmentTag());
        assertTrue(texts(home.getWindow().getDecorView()).contains("Garage Door"));
        Menu drawer = ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu();
        drawer.performIdentifierAction(R.id.nav_help, 0);
        run(0.5);
        assertEquals("help", home.getCurrentFragmentTag());
        drawer.performIdentifierAction(R.id.nav_manage_devices, 0);
        run(0.5);
        assertEquals("manage_devices", home.getCurrentFragmentTag());
        home.showDeviceViewChooser();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        run(2);
        assertEquals("GridView", home.getCurrentFragmentTag());
        assertTrue(texts(home.getWindow().getDecorView()).contains("Garage Camera"));
    }

    /** The drawer's Account item shows the account page; its rows open the change email page and the sound chooser. */
    @Test
    public void accountPageRowsOpenTheirPages() throws Exception {
        HomeTabsActivity home = signIn();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_account, 0);
        UserAccountActivity account = next(home);
        run(0.5);
        account.findViewById(R.id.layout_account_change_email).performClick();
        assertEquals("change_email", next(account).getContentTag());
        account.findViewById(R.id.layout_account_change_notification_settings).performClick();
        run(0.5);
        assertTrue(account.getContentFragment() instanceof NotificationSoundChooser);
    }

    /** The account screen the activity started, built from the app's intent. */
    private static UserAccountActivity next(Activity from) {
        return Robolectric.buildActivity(UserAccountActivity.class, Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** A Nest event opens the Nest app when it is installed, else its store page; Tend likewise. */
    @Test
    public void partnerCameraAppOrStorePage() {
        MyQApplication app = (MyQApplication) RuntimeEnvironment.getApplication();
        ShadowApplication shadow = Shadows.shadowOf(app);
        app.openTendCamera();
        assertEquals("market://details?id=com.tendinsights.tendsecure", shadow.getNextStartedActivity().getDataString());
        PackageInfo nest = new PackageInfo();
        nest.packageName = "com.nest.android";
        Shadows.shadowOf(app.getPackageManager()).installPackage(nest);
        app.openNestCamera("nestmobile://camera/CM1");
        assertEquals("nestmobile://camera/CM1", shadow.getNextStartedActivity().getDataString());
    }

    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    public static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) System.out.println("TEXT " + ((TextView) v).getText());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) print(((android.view.ViewGroup) v).getChildAt(i));
    }
}
