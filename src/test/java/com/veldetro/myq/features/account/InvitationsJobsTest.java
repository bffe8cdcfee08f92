package com.veldetro.myq.features.account;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.veldetro.myq.veldetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InvitationsJobsTest extends SignedInHost {

    /** B7: an invitation notification opens the invite list; a tap on the row shows its details. */
    @Test
    public void invitationListAndDetails() throws Exception {
        JsonObject other = cloud.state().createAccount("owner@example.com", "Lake House");
        cloud.state().invite(other.get("Id").getAsString(), "demo@example.com", "Family", "Neighbour");
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserAccountActivity.class)
                .putExtra("Notification_Received", true).putExtra("Notification_Action", "action_notification_clicked");
        UserAccountActivity activity = Robolectric.buildActivity(UserAccountActivity.class, intent).setup().get();
        LinearLayout list = activity.findViewById(R.id.layout_invites_invite_list);
        until(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("Lake House", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        row.performClick();
        run(0.5);
        assertEquals("owner@example.com", ((TextView) activity.findViewById(R.id.text_owner_email)).getText().toString());
    }
}
