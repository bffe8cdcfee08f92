package com.veldetro.myq.features.multiuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.device.Device;
import com.veldetro.myq.features.account.SignedInHost;
import com.veldetro.myq.veldetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ManageUsersJobsTest extends SignedInHost {

    private HomeTabsActivity home;

    private void openPeople() throws Exception {
        cloud.state().user("demo@example.com").addProperty("Features", "enable_v5,enable_mu_release");
        signIn();
        home = Robolectric.buildActivity(HomeTabsActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_people, 0);
        run(1);
    }

    /** Add user, e-mail twice, relationship picked from the list, Send: the cloud holds a guest invitation with that relationship. */
    @Test
    public void inviteUserWithRelationship() throws Exception {
        openPeople();
        home.findViewById(R.id.add_new).performClick();
        ManageUserActivity manage = next();
        ((EditText) manage.findViewById(R.id.user_email)).setText("pat@example.com");
        ((EditText) manage.findViewById(R.id.confirm_email)).setText("pat@example.com");
        manage.findViewById(R.id.layout_relationship).performClick();
        run(0.5);
        ((RadioButton) manage.findViewById(R.id.rb_friend)).setChecked(true);
        Shadows.shadowOf(manage).clickMenuItem(R.id.save);
        run(0.5);
        Shadows.shadowOf(manage).clickMenuItem(R.id.send);
        until(() -> !cloud.state().members.get("acc-1").isEmpty());
        JsonObject member = cloud.state().members.get("acc-1").get(0);
        assertEquals("pat@example.com", member.get("Email").getAsString());
        assertEquals("Guest", member.get("Role").getAsString());
        assertEquals(manage.getString(R.string.relationship_friend), member.get("Relationship").getAsString());
    }

    /** A listed guest's relationship is changed (back on the access screen, it shows), then the guest is removed. */
    @Test
    public void changeRelationshipAndRemove() throws Exception {
        cloud.state().members.get("acc-1").clear();
        JsonObject member = cloud.state().invite("acc-1", "pat@example.com", "Guest", "Friend");
        openPeople();
        ListView guests = home.findViewById(R.id.guestListView);
        until(() -> guests.getAdapter() != null && guests.getAdapter().getCount() == 1);
        guests.performItemClick(null, 0, 0);
        ManageUserActivity manage = next();
        manage.findViewById(R.id.relationship).performClick();
        run(0.5);
        ((RadioButton) manage.findViewById(R.id.rb_family)).setChecked(true);
        Shadows.shadowOf(manage).clickMenuItem(R.id.save);
        until(() -> member.get("Relationship").getAsString().equals(manage.getString(R.string.relationship_family)));
        run(0.5);
        assertEquals(manage.getString(R.string.relationship_family),
                ((android.widget.TextView) manage.findViewById(R.id.relationship)).getText().toString());
        guests.performItemClick(null, 0, 0);
        ManageUserActivity again = next();
        Shadows.shadowOf(again).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(again::isFinishing);
        assertNull(cloud.state().member(member.get("Id").getAsString()));
    }

    /** On another user's account that the user administers, its guest is listed, the user's own entry is not. */
    @Test
    public void sharedAccountLeavesOutOwnEntry() throws Exception {
        String other = cloud.state().createAccount("owner@example.com", "Lake House").get("Id").getAsString();
        cloud.state().invite(other, "demo@example.com", "Admin", "Neighbour").addProperty("Accepted", true);
        cloud.state().invite(other, "pat@example.com", "Guest", "Friend");
        openPeople();
        SwitchAccountJobsTest.switchTo(home, "Lake House");
        ListView guests = home.findViewById(R.id.guestListView);
        until(() -> guests.getAdapter() != null && guests.getAdapter().getCount() == 1
                && "pat@example.com".equals(((Device) guests.getAdapter().getItem(0)).getEmail()));
        assertEquals(other, AppServices.getAppState().getSelectedAccountId());
        assertEquals("pat@example.com", ((Device) guests.getAdapter().getItem(0)).getEmail());
        assertEquals(0, ((ListView) home.findViewById(R.id.invitationListView)).getAdapter().getCount());
    }
}
