/*
 * Backs a swipeable list of account users for ManageUsersFragment, with one row per Device in the
 * supplied list. generateView inflates a row and fillValues binds it: accepted users show a name,
 * or else the email, with no status or resend action, while pending invitations show the email, a
 * colored status label and a resend action. Delete opens a confirmation dialog before calling the
 * fragment's deleteUser, and resend closes the swipe and calls resendInvite.
 */
package com.veldetro.myq.features.multiuser;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device;
import com.veldetro.myq.network.MessageHelper;

import java.util.List;

public class UserListAdapter extends com.daimajia.swipe.adapters.BaseSwipeAdapter
{
	private final ManageUsersFragment fragment;
	private final Activity activity;
	/**
	 * Held as passed, not copied, so changes the fragment makes to this list are what the rows
	 * show.
	 */
	private final List<Device> items;

	public UserListAdapter(ManageUsersFragment fragment, List<Device> items)
	{
		this.fragment = fragment;
		// Read at construction, so the fragment must already be attached.
		this.activity = fragment.getActivity();
		this.items = items;
	}

	private void deleteUser(Device user, DialogInterface dialog, int which)
	{
		fragment.deleteUser(user);
	}

	private void showDeleteConfirmation(Device user, MessageHelper dialogHelper)
	{
		String name = user.getEmail();
		// Pending users are named by email and accepted users by full name, in both the title and
		// the message.
		if (user.isAccepted()) { name = user.getFullName(); }
		String title = activity.getString(R.string.Delete) + " " + name;
		String message = String.format(activity.getString(R.string.Confirm_Delete_User_Message), name);
		// Only the Delete button has a callback; Cancel just closes the dialog.
		dialogHelper.showConfirmDialog
				(
						title,
						message,
						R.string.Cancel,
						R.string.Delete,
						null,
						(dialog, which) -> deleteUser(user, dialog, which),
						false
				);
	}

	private void onResendClicked(int i, View v)
	{
		closeItem(i);
		fragment.resendInvite((Device)getItem(i));
	}

	private void onDeleteClicked(int i, View v)
	{
		// The cast assumes the host activity is a SessionActivity.
		SessionActivity sessionActivity = (SessionActivity) activity;
		MessageHelper dialogHelper = sessionActivity.getDialogHelper();
		Device user = (Device) getItem(i);
		showDeleteConfirmation(user, dialogHelper);
		closeItem(i);
	}

	@Override
	public int getSwipeLayoutResourceId(int position)
	{
		return R.id.account_user;
	}

	@Override
	public View generateView(int position, ViewGroup parent)
	{
		View view = LayoutInflater.from(activity).inflate(R.layout.multiuser_swipe_actions, parent, false);
		// Every newly inflated row closes all swipes, so no row shows opened actions.
		closeAllItems();
		return view;
	}

	/** bind the item into the rendering view.
	 *
	 * @param position
	 * @param view
	 */
	@Override
	public void fillValues(int position, View view)
	{
		Device device = (Device) getItem(position);
		TextView titleView = (TextView) view.findViewById(R.id.item_title);
		TextView profileName = (TextView) view.findViewById(R.id.initial);
		TextView statusView = (TextView) view.findViewById(R.id.item_status);
		if (device.isAccepted())
		{
			// accepted user: hide the resend button and the status, show the name or else the email
			View resend = view.findViewById(R.id.resend);
			resend.setVisibility(View.GONE);
			String title = "";
			if (device.getFullName().isEmpty()) { title = device.getEmail(); }
			else { title = device.getFullName(); }
			titleView.setText(title);
			// Initials come from the full name, or from the email when the name is empty, matching
			// the title.
			title = AppUtils.getInitials(device.getFullName().isEmpty()?device.getEmail():device.getFullName());
			profileName.setText(title);
			statusView.setVisibility(View.GONE);
		}
		else
		{
			profileName.setText(AppUtils.getInitials(device.getEmail()));
			titleView.setText(device.getEmail());
			statusView.setVisibility(View.VISIBLE);
			statusView.setText(device.getLabel(activity));
			// The status text is red when isSupported() is true and faded blue otherwise.
			statusView.setTextColor(android.support.v4.content.ContextCompat.getColor(activity, device.isSupported() ? R.color.red : R.color.faded_blue));
			view.findViewById(R.id.resend).setVisibility(View.VISIBLE);
		}

		// delete button
		view.findViewById(R.id.delete).setOnClickListener
				(
						v -> onDeleteClicked(position, v)
				);

		// resend button
		view.findViewById(R.id.resend).setOnClickListener
				(
						v -> onResendClicked(position, v)
				);
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		// A position at or past the end yields null instead of throwing; getItemId simply returns
		// the position.
		if (position < getCount())
		{
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) { return position; }
}
