package com.veldetro.myq.features.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.veldetro.myq.features.account.SignedInHost;
import com.veldetro.myq.features.account.UserAccountActivity;
import com.veldetro.myq.features.login.LoginActivity;
import com.veldetro.myq.veldetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RemovePiiJobsTest extends SignedInHost {

    /** Delete + export is sent to the cloud, the sent page follows, and leaving it signs out (no screen of the app opens this page; it is shown in the account screen). */
    @Test
    public void removeAndExportPersonalData() throws Exception {
        signIn();
        ActivityController<UserAccountActivity> controller = Robolectric.buildActivity(UserAccountActivity.class).setup();
        UserAccountActivity account = controller.get();
        account.pushFragment(new RemovePiiFragment(), RemovePiiFragment.CLASS_NAME);
        run(0.5);
        assertFalse(account.findViewById(R.id.button_removepii_submit_request).isEnabled());
        ((CheckBox) account.findViewById(R.id.checkbox_remove_pii)).setChecked(true);
        ((CheckBox) account.findViewById(R.id.checkbox_request_myqdata)).setChecked(true);
        account.findViewById(R.id.button_removepii_submit_request).performClick();
        until(() -> GdprRequestSentFragment.CLASS_NAME.equals(account.getContentTag()));
        JsonObject notice = cloud.state().sentNotices.get(cloud.state().sentNotices.size() - 1);
        assertEquals("dataprotection", notice.get("kind").getAsString());
        assertEquals("dataanddeleterequest", notice.get("text").getAsString());
        controller.pause().stop();
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        assertTrue(account.isFinishing());
    }
}
