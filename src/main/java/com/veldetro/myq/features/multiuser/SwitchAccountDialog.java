/*
 * Shows the user's accounts as a checkmarked list in a dialog and stores the tapped one as the
 * selected account. While open, it listens to the account manager and rebuilds the rows whenever
 * the accounts change, including after the sync it starts itself. It closes if the account
 * selected at open disappears. On dismissal it tells the listener whether the selection really
 * changed, then unregisters itself.
 */
package com.veldetro.myq.features.multiuser;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AccountManager;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device;
import com.veldetro.myq.device.Location2;

import java.util.Collections;
import java.util.List;

public class SwitchAccountDialog extends DialogFragment implements AccountManager.AccountListener
{
	private LinearLayout accountListContainer;
	private HomeTabsActivity activity;
	private List<Location2> accounts;
	/**
	 * Starts true and is cleared only when the tapped account is not allowed; onDismiss uses it to
	 * withhold reporting a change.
	 */
	private boolean accountSwitched = true;
	private AccountSwitchListener listener;
	/**
	 * Id of the account selected when the dialog opened; compared with the selection at dismissal
	 * and used to detect that account's removal.
	 */
	private String currentAccountId;

	public interface AccountSwitchListener
	{
		void onSwitchAccount(boolean accountSwitched);
	}

	/**
	 * Puts the current user's account first and orders the rest by name; for example, Beta, Alpha
	 * and a current-user Zed sort as Zed, Alpha, Beta.
	 */
	private static int compareAccounts(Location2 account1, Location2 account2)
	{
		if(account1.isCurrentUser())
			return -1;
		if(account2.isCurrentUser())
			return 1;

		return account1.getName().compareTo(account2.getName());
	}

	private void populateAccounts()
	{
		LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		accounts = AppServices.getAppState().getAccounts();

		if(accounts == null)
			return;

		// Rows are rebuilt from scratch in sorted order, so each row's position matches the
		// accounts list that onAccountClicked indexes.
		accountListContainer.removeAllViews();

		Collections.sort(accounts, (a1, a2) -> compareAccounts(a1, a2));

		for(int index = 0; index < accounts.size(); index++)
		{
			Location2 account = accounts.get(index);
			View item = inflater.inflate(R.layout.list_item_checkmark, accountListContainer, false);

			ImageView checkMark = (ImageView) item.findViewById(R.id.check_mark);
			
			if(AppServices.getAppState().isSelectedAccount(account))
			{
				checkMark.setVisibility(View.VISIBLE);
			}
			else
			{
				checkMark.setVisibility(View.INVISIBLE);
			}
			
			TextView listItem = (TextView)item.findViewById(R.id.item_title);
			listItem.setText(account.getLabel(getActivity()));

			accountListContainer.addView(item);

			item.setOnClickListener(v -> onAccountClicked(v));

            // Closes the dialog once the account selected at open is no longer found. The check
            // sits inside the loop, so an empty account list never triggers it.
            if(AppServices.getAppState().findAccountById(currentAccountId) == null)
            {
                getDialog().dismiss();
            }
		}
	}

	private void onAccountClicked(View view) {
		// The row's child position is its index in the sorted accounts list.
		int index = accountListContainer.indexOfChild(view);
		Device accountDevice = accounts.get(index).getActiveDevice();
        AppServices.getAppState().setAccountId(accounts.get(index).getId());

		// A disallowed account is still stored as the selection, but the change is not reported to
		// the listener.
		if(!activity.isAccountAllowed(accountDevice))
		{
			accountSwitched = false;
			activity.isGpsDisabled();
		}		

		getDialog().dismiss();
	}

	private void onCancelClicked(View view)
	{
		getDialog().dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.multiuser_switch_account_dialog,
				container, false);

		getDialog().setTitle(R.string.Switch_Account);

		accountListContainer = (LinearLayout) view.findViewById(R.id.account_list_container);

		Button cancelButton = (Button) view.findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(v -> onCancelClicked(v));
	
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		activity = (HomeTabsActivity) getActivity();
		setCancelable(true);
		setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
	}

	public void setSwitchListener(AccountSwitchListener switchListener)
	{
		listener = switchListener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Captured before populating, because populateAccounts compares against it. The listener
		// is added before syncing so the refreshed accounts repopulate the rows.
		currentAccountId = AppServices.getAppState().getSelectedAccountId();
		populateAccounts();
		AppServices.getAppState().addListener(this);
        AppServices.getAppState().syncAccounts();
	}

	@Override
	public void onAccountsChanged() {
		// Skipped when no dialog exists, since populateAccounts dismisses through getDialog().
		if(getDialog() != null)
			populateAccounts();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		if(listener != null)
        {
            // True only when the selection differs from the one at open and the tapped account was
            // allowed; a plain cancel reports false.
            boolean accountChanged = !AppServices.getAppState().getSelectedAccountId().equals(currentAccountId)
                    && accountSwitched;
            listener.onSwitchAccount(accountChanged);
        }

		AppServices.getAppState().removeListener(this);
	}
}
