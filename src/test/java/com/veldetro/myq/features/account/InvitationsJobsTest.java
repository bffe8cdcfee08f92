package com.veldetro.myq.features.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.veldetro.myq.veldetro.R;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InvitationsJobsTest extends SignedInHost {

    /** The cloud keeps its state for the class: each test starts with the user's own account alone. */
    @Before
    public void ownAccountOnly() {
        cloud.state().accounts.keySet().retainAll(Collections.singleton("acc-1"));
        cloud.state().members.keySet().retainAll(Collections.singleton("acc-1"));
    }

    /** Signs in and opens the invite list as an invitation notification does. */
    private static UserAccountActivity openInvitations() throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserAccountActivity.class)
                .putExtra("Notification_Received", true).putExtra("Notification_Action", "action_notification_clicked");
        return Robolectric.buildActivity(UserAccountActivity.class, intent).setup().get();
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.item_title)).getText().toString();
    }

    /**
     * An invitation notification opens the invite list (the row tells when it expires, and the
     * no-invitations text is hidden); a tap on the row shows its details.
     */
    @Test
    public void invitationListAndDetails() throws Exception {
        JsonObject other = cloud.state().createAccount("owner@example.com", "Lake House");
        cloud.state().invite(other.get("Id").getAsString(), "demo@example.com", "Family", "Neighbour");
        UserAccountActivity activity = openInvitations();
        LinearLayout list = activity.findViewById(R.id.layout_invites_invite_list);
        until(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("Lake House", title(row));
        assertTrue(((TextView) row.findViewById(R.id.item_status)).getText().toString().startsWith(activity.getString(R.string.Expires, "")));
        assertFalse(activity.findViewById(R.id.text_emptymsg_text).isShown());
        row.performClick();
        run(0.5);
        assertEquals("owner@example.com", ((TextView) activity.findViewById(R.id.text_owner_email)).getText().toString());
    }

    /** For a member of another account, the invitations page lists that account among the guest entries. */
    @Test
    public void memberOfAnotherAccount() throws Exception {
        JsonObject other = cloud.state().createAccount("owner@example.com", "Lake House");
        cloud.state().invite(other.get("Id").getAsString(), "demo@example.com", "Family", "Neighbour").addProperty("Accepted", true);
        UserAccountActivity activity = openInvitations();
        LinearLayout guests = activity.findViewById(R.id.layout_invites_guest_list);
        until(() -> guests.getChildCount() > 0);
        assertEquals("Lake House", title(guests.getChildAt(0)));
    }

    /** Accept makes the user a member (back on the list, the account is a guest entry); Decline removes the invitation. */
    @Test
    public void acceptAndDeclineInvitations() throws Exception {
        JsonObject lake = cloud.state().createAccount("owner@example.com", "Lake House");
        cloud.state().invite(lake.get("Id").getAsString(), "demo@example.com", "Family", "Neighbour");
        String beach = cloud.state().invite(cloud.state().createAccount("owner@example.com", "Beach Hut").get("Id").getAsString(),
                "demo@example.com", "Guest", "Friend").get("Id").getAsString();
        UserAccountActivity activity = openInvitations();
        until(() -> ((LinearLayout) activity.findViewById(R.id.layout_invites_invite_list)).getChildCount() == 4);
        ((LinearLayout) activity.findViewById(R.id.layout_invites_invite_list)).getChildAt(0).performClick();
        run(0.5);
        activity.findViewById(R.id.button_inviteitem_accept).performClick();
        until(() -> activity.findViewById(R.id.button_inviteitem_accept) == null);
        LinearLayout guests = activity.findViewById(R.id.layout_invites_guest_list), invites = activity.findViewById(R.id.layout_invites_invite_list);
        until(() -> guests.getChildCount() > 0);
        assertEquals("Family", cloud.state().roleIn(lake, "demo@example.com"));
        assertEquals("Lake House", title(guests.getChildAt(0)));
        assertEquals("Beach Hut", title(invites.getChildAt(0)));
        invites.getChildAt(0).performClick();
        run(0.5);
        activity.findViewById(R.id.button_inviteitem_decline).performClick();
        until(() -> activity.findViewById(R.id.button_inviteitem_decline) == null);
        View pending = activity.findViewById(R.id.invitation_layout);
        until(() -> pending.getVisibility() == View.GONE);
        assertEquals(View.GONE, pending.getVisibility());
        assertNull(cloud.state().member(beach));
    }
}
