/*
 * Builds two lists: accounts the user belongs to as a guest, and pending invitations, each shown
 * as a section of rows. onCreate creates the backing lists, and onCreateView binds the views.
 * onResume registers the fragment as an AccountListener and starts an account sync and a summary
 * fetch. Each onAccountsChanged callback then rebuilds both sections through showUsers, and onStop
 * unregisters the listener. Every row stores its list index as its view id, which the click
 * handlers use to find the invitation and push a details fragment.
 */
package com.veldetro.myq.features.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AccountManager;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.api.account.model.PendingInvitation;
import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device;
import com.veldetro.myq.device.Location2;
import com.veldetro.myq.network.RoleNames;
import com.veldetro.myq.network.ExpirationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that shows Current Users and Pending Invitations
 */
public class InvitationsFragment extends android.support.v4.app.Fragment implements
	AccountManager.AccountListener {

    /**
     * Pending invitations in row order; the view id of each row in inviteList is an index into
     * this list.
     */
    private List<PendingInvitation> invitations;
    /**
     * Built from the app state's locations rather than from the fetched summaries, and every entry
     * is marked accepted.
     */
    private List<PendingInvitation> guests;
    private LinearLayout inviteList;
    private LinearLayout guestList;
    private ProgressBar progressBar;

    private View inviteSection;
    private View guestSection;
    private View noUsersView;

    private SessionActivity host;

    /**
     * Appends one row and one divider per item. The click handler is chosen by isAccepted:
     * accepted rows use onGuestClicked, which reads guests, and the others use onInviteClicked,
     * which reads invitations.
     */
    private void populateList(LinearLayout container, List<PendingInvitation> items) {

        LayoutInflater inflater = (LayoutInflater) host.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int index=0; index<items.size(); index++) {

            PendingInvitation invite = items.get(index);

            View row = inflater.inflate(R.layout.multiuser_user_list_item, container, false);
            // Ids repeat between the two containers, which is why each click handler reads only
            // its own list.
            row.setId(index);

            TextView label = (TextView) row.findViewById(R.id.item_title) ;
            TextView initial = (TextView) row.findViewById(R.id.initial);
            TextView status = (TextView) row.findViewById(R.id.item_status);

            View.OnClickListener listener;

            if (invite.isAccepted()) {
                label.setText(invite.getAccountName());
                initial.setText(AppUtils.getInitials(invite.getAccountName()));
                status.setVisibility(View.GONE);
                listener = (view) -> onGuestClicked(view);
            } else {
                label.setText(invite.getAccountName());
                initial.setText(AppUtils.getInitials(invite.getAccountName()));
                // Expired invitations get red status text and the rest faded blue; ExpirationUtils
                // supplies the text.
                boolean expired = ExpirationUtils.isExpired(invite.getExpirationDate());

                status.setTextColor(android.support.v4.content.ContextCompat.getColor(host, expired ? R.color.red : R.color.faded_blue));

                status.setVisibility(View.VISIBLE);
                status.setText(ExpirationUtils.getExpiryText(host,invite.getExpirationDate()));

                listener = (view) -> onInviteClicked(view);
            }
            row.setOnClickListener(listener);
            container.addView(row);

            // Middle dividers go between rows and the item divider after the last row; for
            // example, three items give mid, mid, item.
            int dividerId = index < items.size()-1 ? R.layout.row_mid_divider : R.layout.row_item_divider;
            container.addView(inflater.inflate(dividerId, container, false));
        }
    }

    private void openGuestDetails(PendingInvitation invitation) {
        host.pushFragment(InvitationDetailsFragment.newInstance(invitation), "guest_invites_details");
    }

    /**
     * Called on every account change. Both lists and both containers are cleared before refilling,
     * so repeated callbacks never duplicate rows.
     */
    private void showUsers(List<PendingInvitation> newInvitations) {

        progressBar.setVisibility(View.GONE);

        guests.clear();
        invitations.clear();

        invitations.addAll(newInvitations);

        List<Location2> accounts = AppServices.getAppState().getAccounts();

        // A null account list leaves the guest section empty instead of failing.
        if (accounts != null) {
            for (Location2 location : accounts) {
                // Skips the current user's own location and any location without an active device,
                // so only memberships in other accounts become guest rows.
                if (!location.isCurrentUser()) {
                    Device device = location.getActiveDevice();
                    if (device != null) {
                        Device selected = location.getSelectedDevice();
                        PendingInvitation invite = new PendingInvitation();
                        invite.setContactNote(device.getRelationship());
                        // The owner contact name comes from the selected device (empty when the
                        // owner is not among the members), while the role comes from the active device.
                        invite.setAccountOwnerContactName(selected != null ? selected.getFullName() : "");
                        invite.setAccountName(location.getName());
                        invite.setAccountOwnerEmail(location.getEmail());
                        // Turns the active device's primary role id into a display name using the
                        // host's resources.
                        invite.setRoleName(RoleNames.getRoleName(host, device.getPrimaryRole().getId()));
                        invite.setAccepted(true);
                        guests.add(invite);
                    }
                }
            }
        }

        inviteList.removeAllViews();
        guestList.removeAllViews();

        if (!guests.isEmpty() ) {
            guestSection.setVisibility(View.VISIBLE);
            populateList(guestList,guests);
        }  else {
            guestSection.setVisibility(View.GONE);
        }

        if (!invitations.isEmpty()) {
            inviteSection.setVisibility(View.VISIBLE);
            populateList(inviteList,invitations);
        } else {
            inviteSection.setVisibility(View.GONE);
        }

        // The empty-state view is shown only when both sections are empty.
        if (guests.isEmpty() && invitations.isEmpty())
            noUsersView.setVisibility(View.VISIBLE);
        else
            noUsersView.setVisibility(View.GONE);
    }

    private void onInviteClicked(View view) {
        // The view id is the row index set in populateList.
        int position = view.getId();
        PendingInvitation invitation = invitations.get(position);
        openGuestDetails(invitation);
    }

    private void onGuestClicked(View view) {
        int position = view.getId();
        PendingInvitation invitation = guests.get(position);
        openGuestDetails(invitation);
	}

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered before the sync and fetch are started, so a change they
        // report is delivered here. onStop() removes it again.
        AppServices.getAppState().addListener(this);
        AppServices.getAppState().syncAccounts();
        AppServices.getAppState().fetchAccountSummaries();
    }

    /**
     * Uses host, which is already set because onCreate runs before onCreateView.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.account_invitations, container, false);

        host.setTitle(R.string.Account_Invites);

        guestSection = root.findViewById(R.id.guest_layout);
        inviteSection = root.findViewById(R.id.invitation_layout);

        guestList = (LinearLayout) root.findViewById(R.id.layout_invites_guest_list);
        inviteList = (LinearLayout) root.findViewById(R.id.layout_invites_invite_list);

        noUsersView = root.findViewById(R.id.include_invites_no_guests);

        TextView canographCard = (TextView) root.findViewById(R.id.text_emptymsg_text);

        // Sets the empty-state text that appears when neither list has entries.
        canographCard.setText(R.string.Account_No_Invites);

        View inviteRow = root.findViewById(R.id.add_new);
        // The add-new row from the shared layout is hidden here.
        inviteRow.setVisibility(View.GONE);

        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);

        return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Created here, before any listener callback, because showUsers clears and refills these
        // lists instead of replacing them.
        invitations = new ArrayList<>();
        guests = new ArrayList<>();
        host = (SessionActivity) getActivity();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Unregisters in onStop rather than onPause, so account changes still refresh the lists
		// while the fragment is paused but visible.
		AppServices.getAppState().removeListener(this);
	}

    @Override
    public void onAccountsChanged() {
        // Rebuilds both sections from the latest summaries each time the app state reports a
        // change.
        showUsers(AppServices.getAppState().getAccountSummaries());
    }
}
