/*
 * Lists the people on the selected account in two swipeable lists and lets the user add, edit,
 * delete or re-invite them. Each resume, account switch, successful delete and acknowledged resend
 * goes through onSetupCancelled. That method shows the spinner and asks the device API for the
 * list. Its callback reaches showUsers, which splits the result into guestUsers and
 * invitationUsers and toggles the section layouts. Adding or editing starts ManageUserActivity,
 * and delete and resend results come back through their own callbacks. Loading touches views found
 * in onCreateView, so it works only after that method has run.
 */
package com.veldetro.myq.features.multiuser;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AccountManager;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device;
import com.veldetro.myq.features.analytics.AnalyticsTimer;
import com.veldetro.myq.features.analytics.GoogleAnalyticsTracker;
import com.veldetro.myq.network.DialogHelper;
import com.veldetro.myq.network.MessageHelper;
import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.List;

public class ManageUsersFragment extends AccountHeaderFragment implements AccountHeaderFragment.OnSwitchListener {

	private HomeTabsActivity activity;
	/**
	 * Backing lists handed to the adapters when they are first built; they are only cleared and
	 * refilled, never replaced, so notifyDataSetChanged sees the new content.
	 */
	private List<Device> guestUsers;
	private List<Device> invitationUsers;
    private AccountManager accountManager;
	private Menu menu;

    private View noUsersLayout;
	private View guestLayout;
	private ListView guestListView;
	private UserListAdapter guestAdapter;
	/**
	 * Size of the whole list last returned by the server, including users hidden from both lists.
	 * It is compared against the account's user allowance, and the invite menu item stays hidden
	 * while it is zero.
	 */
	private int guestCount = 0;
	private ListView invitationListView;
	private UserListAdapter invitationAdapter;
	private View invitationLayout;
	private ProgressBar progressBar;
	private MessageHelper dialogHelper;

	@Override
	public void onResume() {
		super.onResume();
        // Reloads the users each time the fragment becomes visible, so changes made in
        // ManageUserActivity show up on return.
        onSetupCancelled();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {	
		final View view = super.onCreateView(inflater, container, savedInstanceState);    
		activity.setTitle(R.string.Manage_People);

        addHeaderView(R.layout.multiuser_manage_user_list);
        setSwitchListener(this);

		setHasOptionsMenu(true);

		//Open the add user page if the guest limit is not reached
		if(getArguments() != null)
        {
			// Opens the add page straight away when the new_user argument asks for it, but only if
			// the selected account's device count is under its allowance. For example, 3 devices
			// with an allowance of 4 opens it and 4 does not; a null device list opens nothing.
			if (getArguments().getBoolean("new_user", false) && accountManager.isAccountSelectionRequired())
            {
				List<Device> devices = accountManager.getSelectedAccount().getDevices();
				if(devices != null && devices.size() < accountManager.getSelectedAccount().getUserAllowance())
					openManageUser(null);
			}
		}

		guestLayout = view.findViewById(R.id.guest_layout);
		invitationLayout = view.findViewById(R.id.invitation_layout);
		guestListView = (ListView) view.findViewById(R.id.guestListView);
		guestListView.setOnItemClickListener((parent, view12, position, id) -> onGuestItemClick(parent, view12, position, id));
		invitationListView = (ListView) view.findViewById(R.id.invitationListView);
		invitationListView.setOnItemClickListener((parent, view1, position, id) -> onInvitationItemClick(parent, view1, position, id));

        noUsersLayout = view.findViewById(R.id.multiuser_no_users_layout);
        TextView emptyText = (TextView) view.findViewById(R.id.text_emptymsg_text);
        emptyText.setText(R.string.Account_No_Users);

		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

		TextView tvAddNew = (TextView) view.findViewById(R.id.add_new);
		tvAddNew.setText(R.string.Add_USer);
		// The add link opens an empty ManageUserActivity directly.
		tvAddNew.setOnClickListener(v -> onSwitchClicked(v));

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		guestUsers = new ArrayList<>();
		invitationUsers = new ArrayList<>();
        accountManager = AppServices.getAppState();

		activity = (HomeTabsActivity) getActivity();
		dialogHelper = activity.getMessageHelper();

		GoogleAnalyticsTracker.getInstance().trackEvent("manage_users_view_load", null);
	}

	@Override
	public void onPrepareOptionsMenu(Menu optionsMenu) {
		super.onPrepareOptionsMenu(optionsMenu);

		// Clears first so repeated preparation does not stack a second invite item. The menu is
		// kept so showUsers can reveal the item once data arrives.
		optionsMenu.clear();
		activity.getMenuInflater().inflate(R.menu.menu_invite_user, optionsMenu);
		menu = optionsMenu;

		//hide the invite item while no users are counted
		if (guestCount == 0)
			menu.findItem(R.id.invite_new_user).setVisible(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() != R.id.invite_new_user)
			return super.onOptionsItemSelected(item);

        if(accountManager.isAccountSelectionRequired())
        {
            // guestCount counts every returned user, not just the guest list. For example, an
            // allowance of 4 with 4 returned users shows the limit message instead of the add
            // page. When no account selection is required nothing opens, yet the click is still
            // consumed.
            if(guestCount >= accountManager.getSelectedAccount().getUserAllowance())
                dialogHelper.showMessage(getString(R.string.Max_Guests_Message),
                        getString(R.string.Max_Guests_Allowed));
            else
                openManageUser(null);
        }
        return true;
	}

	/**
	 * Starts ManageUserActivity with a bundle under user_info; a null user leaves that bundle
	 * empty, otherwise the user is stored under the key user.
	 */
	private void openManageUser(Device user) {
		Intent newMenuUserIntent = new Intent(activity, ManageUserActivity.class);    	
		Bundle bundle = new Bundle();
		if(user != null)
			bundle.putSerializable("user", user);

		newMenuUserIntent.putExtra("user_info", bundle);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		startActivity(newMenuUserIntent);
	}

	/**
	 * Builds the same intent as openManageUser; it is called with the tapped row's user from both
	 * lists.
	 */
	private void openEditUser(Device user) {
		Intent newMenuUserIntent = new Intent(activity, ManageUserActivity.class);    	
		Bundle bundle = new Bundle();
		if(user != null)
			bundle.putSerializable("user", user);

		newMenuUserIntent.putExtra("user_info", bundle);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		startActivity(newMenuUserIntent);
	}

	/**
	 * Rebuilds both lists from a server result. A null result only empties them and leaves the
	 * spinner showing, so the no-users layout appears beneath it. Users on the active location or
	 * marked default are left out. The rest go to guests when their primary role is a guest, and
	 * to invitations otherwise.
	 */
	private void showUsers(List<Device> users)
    {
		guestUsers.clear();
		invitationUsers.clear();

		if(users != null)
        {
            progressBar.setVisibility(View.GONE);

            if(menu != null)
            {
                if(menu.findItem(R.id.invite_new_user) != null)
                    menu.findItem(R.id.invite_new_user).setVisible(true);
            }

			guestCount = users.size();
            for(Device user : users)
            {
                if(!user.isActiveLocation() && !user.isDefault())
                {
                    if(user.getPrimaryRole().isGuest())
                        guestUsers.add(user);
                    else
                        invitationUsers.add(user);
                }
            }
		}

		// Each adapter is made once, on the first result, around its shared list; later results
		// only notify it.
		if(guestAdapter == null)
        {
			guestAdapter = new UserListAdapter(this, guestUsers);
            guestAdapter.setMode(Attributes.Mode.Single);
			guestListView.setAdapter(guestAdapter);
		}
		else
			guestAdapter.notifyDataSetChanged();

        if(invitationAdapter == null)
        {
            invitationAdapter = new UserListAdapter(this, invitationUsers);
            invitationAdapter.setMode(Attributes.Mode.Single);
            invitationListView.setAdapter(invitationAdapter);
        }
        else
            invitationAdapter.notifyDataSetChanged();

		// For example, 2 guests and 0 invitations shows the guest section and hides both the
		// invitation section and the no-users layout.
		if(guestUsers.isEmpty() && invitationUsers.isEmpty())
        {
			noUsersLayout.setVisibility(View.VISIBLE);
            guestLayout.setVisibility(View.GONE);
            invitationLayout.setVisibility(View.GONE);
        }
		else
        {
            if(guestUsers.isEmpty())
                guestLayout.setVisibility(View.GONE);
			else
                guestLayout.setVisibility(View.VISIBLE);

			if(invitationUsers.isEmpty())
                invitationLayout.setVisibility(View.GONE);
			else
                invitationLayout.setVisibility(View.VISIBLE);
		}
	}		

	@Override
	public void onSwitched(boolean switchSet) {
		// Drops the previous account's entries before reloading for the newly switched account.
		guestUsers.clear();
		invitationUsers.clear();
		onSetupCancelled();
	}	

    private void showExpiredDialog(final Device user)
    {
        // The Delete and Resend labels pair in order with the delete and resend listeners, and
        // both act on this invitation's user.
        activity.getMessageHelper().showConfirmDialog(getString(R.string.Invitation_Expired),
                getString(R.string.Expired_Message, user.getEmail()),
                R.string.Delete, R.string.Resend,
                (dialog, which) -> onDeleteConfirmed(user, dialog, which),
                (dialog, which) -> onResendConfirmed(user, dialog, which), true);
    }

    /** Callback interface implementation methods **/

    private void onDeleteConfirmed(Device user, DialogInterface dialog, int which)
    {
        deleteUser(user);
    }

    private void onResendConfirmed(Device user, DialogInterface dialog, int which)
    {
    	resendInvite(user);
    }

    private void onRetryConfirmed(DialogInterface dialog, int which)
    {
        onSetupCancelled();
    }

    /** UI event handler methods **/

    private void onSwitchClicked(View v)
    {
        openManageUser(null);
    }

    private void onGuestItemClick(AdapterView parent, View view, int position, long id)
    {
        openEditUser((Device) guestAdapter.getItem(position));
    }

    private void onInvitationItemClick(AdapterView parent, View view, int position, long id)
    {
        Device invidedUser = (Device) invitationAdapter.getItem(position);
        // Rows whose isSupported() is true get the expired-invitation dialog; other rows open in
        // the editor.
        if(invidedUser.isSupported())
            showExpiredDialog(invidedUser);
        else
            openEditUser(invidedUser);
    }

    /** Request callback methods **/

    private void onUsersLoaded(boolean success, String message, List<Device> devices)
    {
        showUsers(devices);
    }

    private void onDeleteResult(Device user, boolean success, String message, String errorMessage)
    {
        if(success)
        {
            AnalyticsTimer.logOutcome(true, AnalyticsTimer.Outcome.SUCCESS, AnalyticsTimer.EventType.MANAGE_USER_DELETE);

            // After deleting a default entry, the account id is persisted and device updates stop
            // before the list is reloaded.
            if(user.isDefault())
            {
                accountManager.persistAccountId();
                stopDeviceUpdates();
            }

            onSetupCancelled();
        }
        else
        {
            AnalyticsTimer.logOutcomeWithDetail(true, AnalyticsTimer.Outcome.FAILURE, AnalyticsTimer.EventType.MANAGE_USER_DELETE, errorMessage);
            // On failure this shows the errorMessage argument, whereas onResendResult shows the
            // message argument.
            DialogHelper.getInstance().showMessage(activity, errorMessage);
        }
    }

    private void onResendResult(Device user, boolean success, String message, Device device)
    {
        if(success)
        {
            AnalyticsTimer.logOutcome(true, AnalyticsTimer.Outcome.SUCCESS, AnalyticsTimer.EventType.MANAGE_USER_INVITE_RESEND);

            MessageHelper messageHelper = activity.getMessageHelper();
            // Dismissing this confirmation reloads the list through onRetryConfirmed.
            messageHelper.showMessage(getString(R.string.invitation_message),
                    String.format(getString(R.string.invitation_title), user.getEmail()), (dialog, which) -> onRetryConfirmed(dialog, which));
        }
        else
        {
            // The logged detail is a fixed resource string, while the dialog shows the server's
            // message.
            AnalyticsTimer.logOutcomeWithDetail(true, AnalyticsTimer.Outcome.FAILURE, AnalyticsTimer.EventType.MANAGE_USER_INVITE_RESEND, getText(R.string.CompleteFieldsError).toString());
            DialogHelper.getInstance().showMessage(activity, message);
        }
    }

    /** Request methods **/

    public void resendInvite(final Device device)
    {
        // Targets the account selected at call time; the device is captured so the callback knows
        // which user the result concerns.
        AppServices.getServerConfig().getDeviceApi()
                .resendInvitation(AppServices.getAppState().getSelectedAccountId(),
                        device, (success, message, settings) -> onResendResult(device, success, message, settings));
    }
    
    public void deleteUser(final Device device)
    {
        AppServices.getServerConfig().getDeviceApi()
                .removeUser(AppServices.getAppState().getSelectedAccountId(),
                        device, (success, message, settings) -> onDeleteResult(device, success, message, settings));
    }

    /**
     * Hides the no-users layout while loading so it does not show under the spinner; showUsers
     * decides the final layout state once the list arrives.
     */
    public void onSetupCancelled()
    {
        progressBar.setVisibility(View.VISIBLE);
        noUsersLayout.setVisibility(View.GONE);

        AppServices.getServerConfig().getDeviceApi().getDeviceList(AppServices.getAppState().getSelectedAccountId(),
                (success, message, devices) -> onUsersLoaded(success, message, devices));
	}
}
