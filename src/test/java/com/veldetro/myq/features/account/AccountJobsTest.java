package com.veldetro.myq.features.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.features.login.LoginJobsTest;
import com.veldetro.myq.veldetro.R;
import com.veldetro.start.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** The account screens (UserAccountActivity) against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppHost {

    private static final String EMAIL = "demo@example.com";

    @Before
    public void signIn() throws Exception {
        LoginJobsTest.useThisTestsApplication();
        cloud.state().user(EMAIL).addProperty("Password", "Demo-pass1");
        LoginJobsTest.signIn(LoginJobsTest.openLogin(), EMAIL, "Demo-pass1");
    }

    private static UserAccountActivity open(String page) throws InterruptedException {
        UserAccountActivity a = Robolectric.buildActivity(UserAccountActivity.class,
                new Intent().putExtra("requested_fragment", page)).setup().get();
        run(2);
        return a;
    }

    private static void enter(UserAccountActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void profileEditIsSavedAndReadBack() throws Exception {
        UserAccountActivity a = open("account_edit");
        enter(a, R.id.account_first_name, "Dana");
        enter(a, R.id.account_city, "Springfield");
        enter(a, R.id.account_zip, "62701");
        enter(a, R.id.account_name, "Lake Cabin");
        Spinner zones = a.findViewById(R.id.fragment_account_edit_spinner_timezone);
        zones.setSelection(zones.getCount() - 1);
        String zone = zones.getSelectedItem().toString();
        a.findViewById(R.id.button_right).performClick();
        run(3);
        JsonObject user = cloud.state().user(EMAIL);
        assertEquals("Dana", user.get("FirstName").getAsString());
        assertEquals("62701", user.getAsJsonObject("Address").get("PostalCode").getAsString());
        assertEquals("Lake Cabin", cloud.state().accounts.get("acc-1").get("Name").getAsString());
        assertTrue(a.isFinishing());

        signIn();
        a = open("account_edit");
        assertEquals("Dana", ((EditText) a.findViewById(R.id.account_first_name)).getText().toString());
        assertEquals("Springfield", ((EditText) a.findViewById(R.id.account_city)).getText().toString());
        assertEquals("Lake Cabin", ((EditText) a.findViewById(R.id.account_name)).getText().toString());
        zones = a.findViewById(R.id.fragment_account_edit_spinner_timezone);
        assertEquals(zone, zones.getSelectedItem().toString());
    }

    /**
     * With the second edit page on: the countries are answered before the menu is built (the
     * window is not shown yet), then the menu's Save is enabled and saves the profile.
     */
    @Test
    public void editV2WithCountriesBeforeTheMenuSaves() throws Exception {
        JsonObject user = cloud.state().user(EMAIL);
        String features = user.get("Features").getAsString();
        user.addProperty("Features", features + ",account_edit_v2");
        try {
            signIn();
            ActivityController<UserAccountActivity> opening = Robolectric.buildActivity(UserAccountActivity.class,
                    new Intent().putExtra("requested_fragment", "account_edit")).create().start().postCreate(null);
            UserAccountActivity a = opening.get();
            run(2);
            assertEquals(View.GONE, a.findViewById(R.id.country_progressbar).getVisibility());
            opening.resume().visible();
            run(0.5);
            View save = a.findViewById(R.id.save);
            assertTrue(save.isEnabled());
            enter(a, R.id.account_first_name, "Robin");
            enter(a, R.id.account_zip, "62702");
            enter(a, R.id.account_name, "Lake House");
            save.performClick();
            run(3);
            assertEquals("Robin", user.get("FirstName").getAsString());
            assertEquals("Lake House", cloud.state().accounts.get("acc-1").get("Name").getAsString());
        } finally {
            user.addProperty("Features", features);
        }
    }

    @Test
    public void changePasswordChecksTheFieldsThenChangesItOnTheServer() throws Exception {
        UserAccountActivity a = open("change_password");
        enter(a, R.id.edit_password, "Demo-pass1");
        enter(a, R.id.edit_password_new, "Newer-pass2");
        enter(a, R.id.edit_password_confirm, "Newer-pass3");
        Shadows.shadowOf(a).clickMenuItem(R.id.save);
        assertEquals(a.getString(R.string.AccountPasswordMismatch), LoginJobsTest.shownMessage());
        enter(a, R.id.edit_password_confirm, "Newer-pass2");
        Shadows.shadowOf(a).clickMenuItem(R.id.save);
        run(3);
        assertEquals("ok", cloud.state().checkPassword(EMAIL, "Newer-pass2"));
        assertEquals("Newer-pass2", AppServices.getPreferences().getPassword());
    }

    @Test
    public void changeEmailSendsAConfirmationToTheNewAddress() throws Exception {
        UserAccountActivity a = open("change_email");
        enter(a, R.id.edit_email_new, "new@example.com");
        enter(a, R.id.edit_email_confirm_new, "new@example.com");
        enter(a, R.id.edit_email_password, "Demo-pass1");
        Shadows.shadowOf(a).clickMenuItem(R.id.save);
        run(3);
        assertEquals("new@example.com", cloud.state().user(EMAIL).get("PendingEmail").getAsString());
        assertEquals(a.getString(R.string.ChangeEmailConfirmation, EMAIL), LoginJobsTest.shownMessage());
    }

    @Test
    public void securityAndEnvironmentSwitchesAreKept() throws Exception {
        org.robolectric.android.controller.ActivityController<UserAccountActivity> c = Robolectric.buildActivity(
                UserAccountActivity.class, new Intent().putExtra("requested_fragment", "security")).setup();
        UserAccountActivity a = c.get();
        android.widget.CompoundButton launch = a.findViewById(R.id.security_launching_login).findViewById(R.id.switch_button);
        launch.setChecked(!launch.isChecked());
        boolean wanted = launch.isChecked();
        c.pause();
        assertEquals(wanted, AppServices.getPreferences().isLoginLaunch());

        a = open("environment_manager");
        android.widget.CompoundButton picker = a.findViewById(R.id.include_envmanager_show_env_picker).findViewById(R.id.switch_button);
        picker.setChecked(!picker.isChecked());
        assertEquals(picker.isChecked(), AppServices.getPreferences().isShowEnvironmentPicker());
    }
}
