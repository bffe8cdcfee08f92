/*
 * Collects an email address, its confirmation and a relationship, checks them, and asks the device
 * API to create an invitation for the current account with the "guest" role id. onResume loads the
 * account's existing users so that validateInput can reject addresses already invited or accepted.
 * The Send item is disabled while a request runs and is enabled again by a failed validation or by
 * onInviteResult. The contacts picker (request 1) fills both email fields, and the relationship
 * picker (request 2) writes its choice into the field and into the Device held in userManager,
 * which onViewStateRestored uses to refill the field.
 */
package com.veldetro.myq.features.multiuser;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.api.account.model.RoleList;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device;
import com.veldetro.myq.device.Location2;
import com.veldetro.myq.features.analytics.AnalyticsTimer;
import com.veldetro.myq.network.DialogHelper;

import java.util.List;

public class InviteUserFragment extends Fragment
{
	/**
	 * Captured in onPrepareOptionsMenu and null until then, so enableSendItem checks it before
	 * use.
	 */
	private Menu menu;
	private EditText emailField;
	private EditText confirmEmailField;
	private EditText relationshipField;
	/**
	 * Comes from the activity in onCreateView; it keeps the picked relationship across view
	 * recreation and receives the invited email and the server id of the created entry.
	 */
	private Device userManager;
	private ManageUserActivity activity;

	/**
	 * Users from the latest loadUsers reply; while null, validateInput skips the duplicate check.
	 */
	private List<Device> users;
	/**
	 * Trimmed address saved by validateInput; sendInvitation and the success dialog title read it,
	 * so validation must run first.
	 */
	private String email;

	/**
	 * Confirming or dismissing the success dialog both finish the activity, so the screen closes
	 * either way.
	 */
	private void onDialogDismissed(DialogInterface dialog)
	{
		activity.finish();
	}

	private void onDialogConfirmed(DialogInterface dialog, int which)
	{
		activity.finish();
	}

	/**
	 * Forwards a tap on the text field to the enclosing layout, whose listener opens the
	 * relationship picker.
	 */
	private static void clickLayout(TextInputLayout primary_layout, View v)
	{
		primary_layout.callOnClick();
	}

	/**
	 * Callback of createDevice; Send is enabled again in both branches so the user can retry after
	 * a failure.
	 */
	private void onInviteResult(boolean success, String message, Device user)
	{
		this.enableSendItem();
		if (success)
		{
			AnalyticsTimer.logOutcome
					(
							true,
							AnalyticsTimer.Outcome.SUCCESS,
							AnalyticsTimer.EventType.ADD_USER
					);
			// Records the server id of the new entry on the shared Device.
			userManager.setId(user.getId());
			activity.getDialogHelper().showMessage
					(
							getString(R.string.invitation_message),
							String.format(getString(R.string.invitation_title), email),
							(dialog, which) -> onDialogConfirmed(dialog, which),
							dialog -> onDialogDismissed(dialog)
					);
		}
		else
		{
			AnalyticsTimer.logOutcomeWithDetail
					(
							true,
							AnalyticsTimer.Outcome.FAILURE,
							AnalyticsTimer.EventType.ADD_USER,
							message
					);
			// On failure the server's message is shown as is and the screen stays open.
			DialogHelper.getInstance().showMessage(activity, message);
		}
	}

	private void onUsersLoaded(boolean success, String message, List<Device> users)
	{
		// Whatever list arrives is stored regardless of success, so a failed load can leave it
		// null.
		this.users = users;
	}

	private void loadUsers()
	{
		// Reloaded on every resume so the duplicate check also sees invitations made since the
		// last load.
		AppServices.getServerConfig().getDeviceApi().getDeviceList
				(
						AppServices.getAppState().getAccountId(),
						(success, message, devices) -> onUsersLoaded(success, message, devices)
				);
	}

	private void enableSendItem()
	{
		if(menu != null) { menu.findItem(R.id.send).setEnabled(true); }
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on return from either picker, including the contacts picker that raised the timeout
		// in onContactsClicked.
		activity.resetSessionTimeout();
		loadUsers();
	}

	private void openRelationshipPicker()
	{
		// An empty field is passed to the picker as null rather than as an empty string.
		String previousValue = (relationshipField.getText().toString().isEmpty())?null:relationshipField.getText().toString();
		Fragment dialog = RelationshipFragment.newInstance(null, previousValue);
		// Request code 2 routes the picker's result back to onActivityResult on this fragment.
		dialog.setTargetFragment(this, 2);
		activity.showFragment(dialog, RelationshipFragment.getFragmentTag());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.multiuser_invite_user, container, false);
		this.activity = (ManageUserActivity) getActivity();
		activity.setTitle(R.string.Add_People);
		setHasOptionsMenu(true);

		userManager = activity.isGpsDisabled();
		emailField = (EditText) root.findViewById(R.id.user_email);
		confirmEmailField = (EditText) root.findViewById(R.id.confirm_email);

		// With long-click off, the copy/paste popup does not appear on the confirmation field.
		confirmEmailField.setLongClickable(false);

		root.findViewById(R.id.contacts).setOnClickListener(v -> onContactsClicked(v));

		TextInputLayout primary_layout =(TextInputLayout) root.findViewById(R.id.layout_relationship);
		relationshipField = (EditText) root.findViewById(R.id.et_relationship);
		ImageView iv_relationship = (ImageView) root.findViewById(R.id.iv_arrow);

		primary_layout.setVisibility(View.VISIBLE);
		iv_relationship.setVisibility(View.VISIBLE);

		relationshipField.setOnClickListener(v -> clickLayout(primary_layout, v));
		primary_layout.setOnClickListener(v -> onRelationshipClicked(v));
		return root;
	}

	private void onRelationshipClicked(View v)
	{
		openRelationshipPicker();
	}

	private void onContactsClicked(View v)
	{
		// 10 × 60 × 1000 = 600000 ms, ten minutes, while the contacts app is in front.
		activity.setSessionTimeoutMillis(10 * 60 * 1000);
		// Picking from the Email content URI returns the URI of one email row, handled under
		// request code 1.
		Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_URI);
		startActivityForResult(contactIntent, 1);
	}

	/** called when selecting an email address from the contacts picker
	 */
	private void handleContactResult(Intent data)
	{
		Cursor cursor = null;
		String email = null;
		try
		{
			Uri result = data.getData();
			// A null projection returns all columns; a null data intent or cursor ends in the
			// catch, which only logs.
			cursor = activity.getContentResolver().query(result, null, null, null, null);
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				// Email.DATA holds the address itself; both fields are filled so the match check
				// passes.
				email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				emailField.setText(email);
				confirmEmailField.setText(email);
			}
		}
		catch (Exception e)
		{
			AppLogger.log(AppLogger.LogLevel.ERROR, "resolver failed");
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 is the contacts pick started in onContactsClicked, and code 2 is the relationship
		// picker.
		if (requestCode == 1)
		{
			handleContactResult(data);
		}
		if(requestCode == 2)
		{
			String relationship = data.getStringExtra("key_relationship");
			relationshipField.setText(relationship);
			// Also stored on userManager so onViewStateRestored can restore it into a recreated
			// view.
			userManager.setRelationship(relationship);
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);
		// Back from the relationship picker this view is a new one; the picked value is shown again.
		if (userManager.getRelationship() != null) relationshipField.setText(userManager.getRelationship());
	}

	/** validate the entered email addresses and relationship
	 * @return true if the invitation can be sent, false if an error was shown.
	 */
	private boolean validateInput()
	{
		this.email = emailField.getText().toString().trim();
		String confirmed_email = confirmEmailField.getText().toString().trim();
		String error_message = null;
		if (TextUtils.isEmpty(email) || TextUtils.isEmpty(confirmed_email))
		{
			error_message = getString(R.string.missed_email_message);
			AnalyticsTimer.logOutcomeWithDetail
					(
							true,
							AnalyticsTimer.Outcome.VALIDATION_ERROR,
							AnalyticsTimer.EventType.ADD_USER, error_message
					);
			DialogHelper.getInstance().showMessage(activity, error_message, getString(R.string.missed_email_title));
			return false;
		}

		if (!Patterns.EMAIL_ADDRESS.matcher(this.email).matches())
		{
			error_message = getString(R.string.invalid_email_message);
			AnalyticsTimer.logOutcomeWithDetail
					(
							true,
							AnalyticsTimer.Outcome.VALIDATION_ERROR,
							AnalyticsTimer.EventType.ADD_USER, error_message
					);
			DialogHelper.getInstance().showMessage(activity, error_message, getString(R.string.GenericErrorTitle));
			return false;
		}
		if (!this.email.equalsIgnoreCase(confirmed_email))
		{
			error_message = getString(R.string.Email_Not_Match);
			AnalyticsTimer.logOutcomeWithDetail
					(
							true,
							AnalyticsTimer.Outcome.VALIDATION_ERROR,
							AnalyticsTimer.EventType.ADD_USER, error_message
					);
			DialogHelper.getInstance().showMessage(activity, error_message, getString(R.string.GenericErrorTitle));
			return false;
		}
		Location2 myLocation = AppServices.getAppState().getSelectedAccount();
		// Rejects inviting the selected account's own email, again ignoring case.
		if(myLocation != null && email.equalsIgnoreCase(myLocation.getEmail()))
		{
			error_message = getString(R.string.Error_Invite_Self);
			AnalyticsTimer.logOutcomeWithDetail
					(
							true,
							AnalyticsTimer.Outcome.VALIDATION_ERROR,
							AnalyticsTimer.EventType.ADD_USER, error_message
					);
			DialogHelper.getInstance().showMessage(activity, error_message, getString(R.string.GenericErrorTitle));
			return false;
		}
		String relationship = relationshipField.getText().toString();
		if(TextUtils.isEmpty(relationship))
		{
			// An empty relationship reuses the missing-email message and title.
			error_message = getString(R.string.missed_email_message);
			AnalyticsTimer.logOutcomeWithDetail
					(
							true,
							AnalyticsTimer.Outcome.VALIDATION_ERROR,
							AnalyticsTimer.EventType.ADD_USER, error_message
					);
			DialogHelper.getInstance().showMessage(activity, error_message, getString(R.string.missed_email_title));
			return false;
		}
		// The first user with the same email stops validation, with different messages for an
		// accepted user and a pending invitation.
		if(users != null) { for (Device user : users)
		{
			if (email.equalsIgnoreCase(user.getEmail()))
			{
				if (user.isAccepted())
				{
					AnalyticsTimer.logOutcomeWithDetail
							(
									true,
									AnalyticsTimer.Outcome.VALIDATION_ERROR,
									AnalyticsTimer.EventType.ADD_USER, getString(R.string.User_Already_Accepted)
							);
					error_message = getString(R.string.Invitation_Already_Accepted_Message);
					activity.getDialogHelper().showMessage(error_message, getString(R.string.User_Already_Accepted));
				}
				else
				{
					AnalyticsTimer.logOutcomeWithDetail
							(
									true,
									AnalyticsTimer.Outcome.VALIDATION_ERROR,
									AnalyticsTimer.EventType.ADD_USER, getString(R.string.Invitation_Already_Sent)
							);
					error_message = getString(R.string.Invitation_Already_Sent_Message);
					activity.getDialogHelper().showMessage(error_message, getString(R.string.Invitation_Already_Sent));
				}
				return false;
			}
		}}

		return true;
	}

	private synchronized void sendInvitation()
	{
		ViewUtils.hideKeyboard(activity, emailField);
		userManager.setEmail(email);
		// Falls back to an empty role id when no "guest" role is found.
		final RoleList.Role guestRole  = AppServices.getAppState().getRoles().findRole("guest");
		String roleId = guestRole != null?guestRole.getId():"";
		String relationship = relationshipField.getText().toString();
		AppServices
				.getServerConfig()
				.getDeviceApi()
				.createDevice
						(
								AppServices.getAppState().getAccountId(),
								userManager.getEmail(),
								roleId,
								relationship,
								(success, message, result) -> onInviteResult(success, message, result)
						);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		// Cleared first so repeated prepare calls do not stack duplicate Send items.
		menu.clear();
		activity.getMenuInflater().inflate(R.menu.menu_send, menu);
		this.menu = menu;
		activity.setTitle(R.string.Add_People);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId == R.id.send)
		{
			// Disabled before validating to block double taps, then enabled again here on a failed
			// validation or later by onInviteResult.
			item.setEnabled(false);
			if(validateInput())
			{
				sendInvitation();
			}
			else
			{
				item.setEnabled(true);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
