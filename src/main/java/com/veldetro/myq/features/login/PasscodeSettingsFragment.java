/*
 * Runs the passcode settings screen as a small state machine over one shared passcode form. An
 * existing passcode must be verified before the turn-off and change options appear, and setting a
 * passcode takes an entry step followed by a matching confirmation. Each show method makes the
 * form visible, records the step in mode, sets the header, then clears and re-arms the helper so
 * that the next completed entry triggers onPasscodeComplete. Changes go through the app
 * preferences, which are saved before the screen is left.
 */
package com.veldetro.myq.features.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.veldetro.R;

import java.util.Objects;

public class PasscodeSettingsFragment extends Fragment implements View.OnClickListener {

	private View changePasscodeView;
	private View turnPasscodeOffView;
	private Button backButton;
	private PasscodeHelper passcodeHelper;
	private View passcodeFormView;
	private View optionsView;
	// Current step of the passcode form: CHECK, SET or CONFIRM
	private int mode;
	private String pendingPin;

	private static final int CHECK = 0;
	private static final int SET = 1;
	private static final int CONFIRM = 2;

	@Override
	public void onResume() {
		super.onResume();
		
		// Each resume restarts the flow: a stored passcode must be verified first, otherwise the
		// user goes straight to setting one.
		final String storedPin = AppServices.getPreferences().getPasscode();
		if ( storedPin != null ) {
			showVerifyPin();
		}
		else {
			showSetPinForm();
		}
	}

	private void showSetPinForm() {
		passcodeFormView.setVisibility(View.VISIBLE);
		optionsView.setVisibility(View.GONE);
		mode = SET;
		passcodeHelper.setHeaderText(getString(R.string.PinSet));
		passcodeHelper.clearDigits();
		passcodeHelper.armAutoAdvance();
	}

	private void showVerifyPin() {
		passcodeFormView.setVisibility(View.VISIBLE);
		optionsView.setVisibility(View.GONE);
		mode = CHECK;
		passcodeHelper.setHeaderText(getString(R.string.PinVerify));
		passcodeHelper.clearDigits();
		passcodeHelper.armAutoAdvance();
	}

	private void showConfirmPinForm() {
		passcodeFormView.setVisibility(View.VISIBLE);
		optionsView.setVisibility(View.GONE);
		mode = CONFIRM;
		passcodeHelper.setHeaderText(getString(R.string.PinSet3));
		passcodeHelper.clearDigits();
		passcodeHelper.armAutoAdvance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.manage_passcode, container, false);
		Objects.requireNonNull(getActivity()).setTitle(R.string.PasscodeTitle);
		
		turnPasscodeOffView = view.findViewById(R.id.turn_passcode_off);
		TextView title = turnPasscodeOffView.findViewById(R.id.item_title);
		title.setText(getString(R.string.PasscodeOff));
		turnPasscodeOffView.setOnClickListener(this);

		changePasscodeView = view.findViewById(R.id.change_passcode);
		title = changePasscodeView.findViewById(R.id.item_title);
		title.setText(getString(R.string.ChangePasscode));
		changePasscodeView.setOnClickListener(this);
		
		// The helper must be initialized before onResume shows any form; onPasscodeComplete is set
		// by a field initializer, so it already exists here.
		passcodeHelper = new PasscodeHelper();
		passcodeHelper.init(getActivity(), view, onPasscodeComplete);

		passcodeFormView = view.findViewById(R.id.passcode_form);

		TextView headerView = view.findViewById(R.id.passcode_header);
		headerView.setTextColor(android.support.v4.content.ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.text_fg_color));

		optionsView = view.findViewById(R.id.passcode_options);
		
		return view;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Clearing leaves the helper in its reset state, so nothing auto-advances until onResume
		// arms it again.
		if ( passcodeHelper != null) {
			passcodeHelper.clearDigits();
		}
	}

	@Override
	public void onClick(View v) {
		if ( v == turnPasscodeOffView ) {
			turnPasscodeOff();
		}
		else if ( v == changePasscodeView ) {
			changePasscode();
		}
		else if (v == backButton) {
			final InputMethodManager inputMethodManager = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Activity.INPUT_METHOD_SERVICE);
			// The keyboard is hidden through the focused view's window token before going back;
			// with no focused view that step is skipped.
			if ( getActivity().getCurrentFocus() != null ) {
				Objects.requireNonNull(inputMethodManager).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
			}
			getActivity().onBackPressed();
		}
	}

	private void turnPasscodeOff() {
		// Removes the stored passcode and persists the change before leaving the screen.
		AppServices.getPreferences().clearPasscode();
		AppServices.getPreferences().save();
		Objects.requireNonNull(getActivity()).onBackPressed();
	}

	private void changePasscode() {
		showSetPinForm();
	}

	private void showOptions() {
		passcodeFormView.setVisibility(View.GONE);
		optionsView.setVisibility(View.VISIBLE);
		ViewUtils.hideKeyboard(getActivity(), getView());
	}

	private final Runnable onPasscodeComplete = new Runnable() {
		@Override
		public void run() {
			final String pin = passcodeHelper.getPasscode();
			final int pinLength = pin.length();
			switch (mode) {
				case CHECK:
					// A correct passcode reveals the options; a wrong one clears the fields, shows
					// an error and lets the user try again in CHECK mode.
					if ( AppServices.getPreferences().getPasscode().equals(pin) ) {
						showOptions();
					}
					else {
						passcodeHelper.showErrorAndReset(getString(R.string.InvalidPin));
					}
					break;

				case SET:
					// The entry is kept even when rejected, but only a four-character one moves
					// on; for example, "123" has length 3 and gets the length error.
					pendingPin = pin;
					if (pinLength == 4) {
						showConfirmPinForm();
					}
					else {
						passcodeHelper.showErrorAndReset(getString(R.string.InvalidPinLength));
					}
					break;

				case CONFIRM:
					// Compares against the entry kept from the SET step; on a mismatch the flow
					// restarts at SET, and the error appears after that form has been reset.
					if (pendingPin.equals(pin)) {
						ViewUtils.hideKeyboard(getActivity(), getView());
						// The passcode is stored and enabled, fingerprint login turned off (one method at a time),
						// then saved, before going back.
						AppServices.getPreferences().setPasscode(pendingPin);
						AppServices.getPreferences().setPasscodeEnabled(true);
						AppServices.getPreferences().setFingerprintEnabled(false);
						AppServices.getPreferences().save();
						Objects.requireNonNull(getActivity()).onBackPressed();
					}
					else {
						showSetPinForm();
						passcodeHelper.showMessage(getString(R.string.PinMatchFail));
					}
					break;

				default:
					AppLogger.log(AppLogger.LogLevel.ERROR, "Unexpected mode");
			}
		}
	};
}
