package com.veldetro.myq.features.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.features.account.VerifyEmailFragment;
import com.veldetro.myq.features.login.LoginActivity;
import com.veldetro.myq.features.login.LoginJobsTest;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.start.FreshAppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Sign up, then the account information wizard. */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobsTest extends FreshAppHost {

    private static void enter(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void pick(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void signUpWithCountryAndTimeZoneCreatesTheUserAndAsksToVerify() throws Exception {
        AppServices.getPreferences().setHasShownEula(true);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("requested_fragment", "fragment_account_create")).setup().get();
        run(2);
        pick((ListView) a.findViewById(R.id.list_searchable), "Canada");
        assertEquals("Canada", ((EditText) a.findViewById(R.id.account_country)).getText().toString());
        enter(a, R.id.fragment_account_create_firstname_edittext, "Robin");
        enter(a, R.id.fragment_account_create_lastname_edittext, "Lee");
        enter(a, R.id.fragment_account_create_email_edittext, "robin@example.com");
        enter(a, R.id.fragment_account_create_password_edittext, "Robin-pass1");
        enter(a, R.id.fragment_account_create_confirm_password_edittext, "Robin-pass1");
        a.findViewById(R.id.button_accept_signup).performClick();
        assertEquals(a.getString(R.string.EnterZipcode), LoginJobsTest.shownMessage());
        enter(a, R.id.fragment_account_create_zip_edittext, "K1A 0B1");
        a.findViewById(R.id.button_accept_signup).performClick();
        run(3);
        JsonObject user = cloud.state().user("robin@example.com");
        assertEquals("Robin", user.get("FirstName").getAsString());
        assertTrue(a.getCurrentFragment() instanceof VerifyEmailFragment);

        String code = user.get("RegCode").getAsString();
        Robolectric.buildActivity(com.veldetro.myq.features.splashscreen.SplashActivity.class, new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("myq://verify?email=robin@example.com&myqregcode=" + code))).setup();
        LoginActivity login = LoginJobsTest.openLogin();
        run(2);
        assertTrue(user.get("Verified").getAsBoolean());
        assertEquals(login.getString(R.string.Registration_Message), LoginJobsTest.shownMessage());
    }

    @Test
    public void accountInformationWizardSavesNameAndZipThenGoesToSetup() throws Exception {
        LoginJobsTest.signIn(LoginJobsTest.openLogin(), "demo@example.com", "Demo-pass1");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AccountInformationActivity a = Robolectric.buildActivity(AccountInformationActivity.class).setup().get();
        run(1);
        a.findViewById(R.id.button_get_to_know_you_next).performClick();
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.text_view_get_to_know_you_error).getVisibility());
        enter(a, R.id.edit_text_get_to_know_you_first_name, "Sam");
        enter(a, R.id.edit_text_get_to_know_you_last_name, "Ray");
        a.findViewById(R.id.button_get_to_know_you_next).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(a.getCurrentFragment() instanceof FindLocationFragment);
        a.findViewById(R.id.text_location_skip).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        enter(a, R.id.edit_account_zip_code, "60601");
        a.findViewById(R.id.button_next).performClick();
        run(3);
        JsonObject user = cloud.state().user("demo@example.com");
        assertEquals("Sam", user.get("FirstName").getAsString());
        assertEquals("60601", user.getAsJsonObject("Address").get("PostalCode").getAsString());
        assertEquals(SetupDeviceActivity.class.getName(),
                Shadows.shadowOf(a.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wizardTakesAnAddressWhenOneIsEnteredAndAsksForTheMissingParts() throws Exception {
        LoginJobsTest.signIn(LoginJobsTest.openLogin(), "demo@example.com", "Demo-pass1");
        AccountInformationActivity a = Robolectric.buildActivity(AccountInformationActivity.class).setup().get();
        run(1);
        enter(a, R.id.edit_text_get_to_know_you_first_name, "Sam");
        enter(a, R.id.edit_text_get_to_know_you_last_name, "Ray");
        a.findViewById(R.id.button_get_to_know_you_next).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        a.findViewById(R.id.button_location_enter_address).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        enter(a, R.id.edit_location_address, "1 Main St");
        a.findViewById(R.id.button_location_next).performClick();
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.text_enter_address_error).getVisibility());
        enter(a, R.id.edit_location_state, "IL");
        enter(a, R.id.edit_location_zipcode, "60602");
        a.findViewById(R.id.button_location_next).performClick();
        run(3);
        JsonObject address = cloud.state().user("demo@example.com").getAsJsonObject("Address");
        assertEquals("1 Main St", address.get("AddressLine1").getAsString());
        assertEquals("60602", address.get("PostalCode").getAsString());
    }
}
