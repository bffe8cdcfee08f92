/*
 * Drives a four-field passcode entry: each field reports typing and empty-field backspaces here,
 * focus moves right after each digit and left on backspace, and the completion callback runs once
 * the last field is filled. init must run first, because every other method uses the views it
 * looks up. The resetting flag gates all auto-advance: clearDigits sets it so that clearing the
 * fields from code is ignored, and armAutoAdvance clears it, so callers clear and then arm, as
 * showErrorAndReset does.
 */
package com.veldetro.myq.features.login;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.network.DialogHelper;
import com.veldetro.myq.view.PasscodeEditText;

class PasscodeHelper implements TextWatcher, PasscodeEditText.EmptyDeleteListener {

	/**
	 * While true, afterTextChanged ignores every change; starting true keeps setup and the first
	 * clearing from moving focus or completing.
	 */
	private boolean resetting = true;	// Start in reset
	private Runnable onComplete;
	private View rootView;
	private Activity activity;
	private PasscodeEditText digit1;
	private PasscodeEditText digit2;
	private PasscodeEditText digit3;
	private PasscodeEditText digit4;
	private TextView headerText;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Registers this helper as both the text watcher and the empty-delete listener of the field,
	 * so all four fields share one handler.
	 */
	private PasscodeEditText findDigit(int id) {
		PasscodeEditText digit = rootView.findViewById(id);
		digit.addTextChangedListener(this);
		digit.setListener(this);
		return digit;
	}

	/*
	 * Called after the user has completed typing into a digit field.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (!resetting) {
			// A field that has just been emptied, such as by setText(""), neither advances nor
			// completes.
			if (s.length() != 0) {
				// No field to the right means the last digit was entered; advanceFocus has already
				// cleared focus by the time the callback runs.
				if (!advanceFocus()) {
					onComplete.run();
				}
			}
		}
	}

	/*
	 * Move the focus to the next editable field.
	 */
	private boolean advanceFocus() {
		final View focusedView = rootView.findFocus();
		if (focusedView != null) {
			final View nextView = focusedView.focusSearch(View.FOCUS_RIGHT);
			if (nextView != null) {
				nextView.requestFocus();
				return true;
			} else {
				focusedView.clearFocus();
			}
		}
		return false;
	}

	/*
	 * Move the focus back one edit field.
	 */
	private void moveFocusBack() {
		final View focusedView = rootView.findFocus();
		if (focusedView != null) {
			final View nextView = focusedView.focusSearch(View.FOCUS_LEFT);
			if (nextView != null) {
				nextView.requestFocus();
				// Clearing the previous field lets the next keystroke replace that digit;
				// afterTextChanged skips the resulting empty text.
				if (nextView instanceof PasscodeEditText) {
					((PasscodeEditText) nextView).setText("");
				}
			}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Nothing
	}

	/*
	 * Clears the digit fields.
	 */
	public void clearDigits() {
		resetting = true;
		digit1.setText("");
		digit2.setText("");
		digit3.setText("");
		digit4.setText("");
		digit1.requestFocus();
	}
	
	private void showKeyboard() {
		ViewUtils.showKeyboard(activity, digit1);
	}
	
	/*
	 * From now on any change to the digit fields counts as user input and
	 * auto advances. The keyboard is shown after a short delay.
	 */
	public void armAutoAdvance() {
		resetting = false;
		digit1.requestFocus();
		digit1.postDelayed(this::showKeyboard, 100);
	}

	public String getPasscode() {
		// The leading empty string makes + concatenate the four field texts, so fields holding 1,
		// 2, 3 and 4 give "1234".
		return "" + digit1.getText() + digit2.getText() + digit3.getText() + digit4.getText();
	}
	
	public void showMessage(String message) {
		DialogHelper.getInstance().showMessage(activity, message);
	}
	
	public void setHeaderText(String text) {
		headerText.setText(text);
	}

	public void showErrorAndReset(String message) {
		clearDigits();
		showMessage(message);
		armAutoAdvance();
	}

	public void init(Activity parent, View root, Runnable onComplete) {
		this.onComplete = onComplete;
		this.rootView = root;
		this.activity = parent;
		digit1 = findDigit(R.id.passcode1);
		digit2 = findDigit(R.id.passcode2);
		digit3 = findDigit(R.id.passcode3);
		digit4 = findDigit(R.id.passcode4);
		headerText = root.findViewById(R.id.passcode_header);
	}

	/*
	 * Move the focus back if the user backspaced.
	 */
	@Override
	public void onEmptyDelete(PasscodeEditText editText) {
		final Editable editable = editText.getText();
		if (editable.length() == 0) {
			moveFocusBack();
		}
	}

}
