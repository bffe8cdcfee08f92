package com.veldetro.myq.features.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.JsonObject;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.FeatureFlags;
import com.veldetro.myq.features.account.UserAccountActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.start.FreshAppHost;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Email/password sign-in from the login screen against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends FreshAppHost {

    public static LoginActivity openLogin() {
        return Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("requested_fragment", "fragment_login")).setup().get();
    }

    public static void signIn(Activity a, String email, String password) throws InterruptedException {
        ((EditText) a.findViewById(R.id.username)).setText(email);
        ((EditText) a.findViewById(R.id.password)).setText(password);
        a.findViewById(R.id.login_button).performClick();
        run(3);
    }

    public static String shownMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return String.valueOf(((TextView) d.findViewById(android.R.id.message)).getText());
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static long notices(String kind) {
        return cloud.state().sentNotices.stream().filter(n -> n.get("kind").getAsString().equals(kind)).count();
    }

    @Test
    public void rightPasswordSignsInAndOpensHome() throws Exception {
        LoginActivity a = openLogin();
        signIn(a, "demo@example.com", "Demo-pass1");
        Intent next = Shadows.shadowOf(a.getApplication()).getNextStartedActivity();
        assertEquals("com.veldetro.myq.activity.HomeTabsActivity", next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void wrongPasswordAndEmptyFieldShowTheCodesMessages() throws Exception {
        LoginActivity a = openLogin();
        signIn(a, "demo@example.com", "");
        assertEquals(a.getString(R.string.NoPassword), shownMessage());
        signIn(a, "demo@example.com", "wrong-pass");
        assertTrue(shownMessage(), shownMessage().contains("password you entered is incorrect"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void resendActivationAndForgotPasswordReachTheCloud() throws Exception {
        JsonObject u = new JsonObject();
        u.addProperty("Email", "new@example.com");
        u.addProperty("Password", "New-pass1");
        cloud.state().createUser(u);
        LoginActivity a = openLogin();
        signIn(a, "new@example.com", "New-pass1");
        long sent = notices("registration");
        press(DialogInterface.BUTTON_POSITIVE);
        run(2);
        assertEquals(sent + 1, notices("registration"));
        assertEquals(a.getString(R.string.Activation_Email_Sent_Msg), shownMessage());

        a.findViewById(R.id.login_forgot_password_button).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        run(2);
        assertEquals(1, notices("resetpassword"));
        assertEquals(a.getString(R.string.ResetPasswordDoneAlertMessage), shownMessage());
    }

    @Test
    public void featurePickerTurnsOnTheOutageBannerFromFirestore() throws Exception {
        UserAccountActivity manager = Robolectric.buildActivity(UserAccountActivity.class,
                new Intent().putExtra("requested_fragment", "environment_manager")).setup().get();
        ((CompoundButton) manager.findViewById(R.id.include_envmanager_show_env_picker)
                .findViewById(R.id.switch_button)).setChecked(true);
        LoginActivity a = openLogin();
        a.findViewById(R.id.text_login_feature_mode).performClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(8);
        assertEquals("allow_flagged_outage_message", FeatureFlags.getInstance().getEnabledFlagsString());

        FirebaseFirestore.clearDocuments();
        a = openLogin();
        assertEquals(View.GONE, a.findViewById(R.id.view_outagemessage).getVisibility());
        FirebaseFirestore.putDocument("MyQStatus", "status",
                "{'Production': {'ServerDown': true, 'Message': 'Down for repairs', 'Message_English': 'Down for repairs'},"
                        + " 'FeatureFlagged': {'ServerDown': false}}");
        a = openLogin();
        run(1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_outagemessage).getVisibility());
        assertEquals("Down for repairs", ((TextView) a.findViewById(R.id.text_remoteview_alert)).getText().toString());
    }

    @Test
    public void finalDeactivationNoticeStopsTheSignIn() throws Exception {
        FeatureFlags.getInstance().addEnabledFlags("enable_final_deactivation_notice");
        LoginActivity a = openLogin();
        signIn(a, "demo@example.com", "Demo-pass1");
        assertFalse(a.isFinishing());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing() && notice.findViewById(R.id.deactivation_msg) != null);
    }
}
