package com.veldetro.myq.features.multiuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.activity.HomeTabsJobsTest;
import com.veldetro.myq.features.account.SignedInHost;
import com.veldetro.myq.veldetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchAccountJobsTest extends SignedInHost {

    /** B7: with a second (accepted) account the header shows the selected one; the dialog switches to the other, whose devices then show. */
    @Test
    public void headerAndSwitchAccount() throws Exception {
        cloud.state().user("demo@example.com").addProperty("Features", "enable_v5,enable_mu_release");
        JsonObject other = cloud.state().createAccount("owner@example.com", "Lake House");
        cloud.state().invite(other.get("Id").getAsString(), "demo@example.com", "Family", "Neighbour").addProperty("Accepted", true);
        cloud.state().addDevice(other.get("Id").getAsString(), "GW0300000098", "hub", "Lake Hub", null);
        cloud.state().addDevice(other.get("Id").getAsString(), "GD0000000099", "garagedooropener", "Lake Door", "GW0300000098");
        signIn();
        HomeTabsActivity home = Robolectric.buildActivity(HomeTabsActivity.class).setup().get();
        TextView header = home.findViewById(R.id.text_acctheader_account_description);
        until(() -> header.isShown());
        assertEquals("Demo Home", header.getText().toString());
        ((View) home.findViewById(R.id.layout_acctheader)).performClick();
        run(0.5);
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("switch_account");
        LinearLayout rows = dialog.getView().findViewById(R.id.account_list_container);
        until(() -> rows.getChildCount() == 2);
        rows.getChildAt(1).performClick();
        run(1);
        assertEquals(other.get("Id").getAsString(), AppServices.getAppState().getSelectedAccountId());
        assertEquals("Lake House", header.getText().toString());
        run(11);
        assertTrue(HomeTabsJobsTest.texts(home.getWindow().getDecorView()).toString().matches(".*Lake Door, [^,]*, Closed .*"));
    }
}
