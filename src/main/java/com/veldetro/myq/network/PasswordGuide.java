/*
 * Shows live password requirements under a password field and marks each as passed or failed with
 * an icon. The constructor finds the views and hooks focus and text listeners on the field. Each
 * text change re-runs every check and updates the icons, and isPasswordValid decides whether the
 * requirement list or the "valid" text is shown. Gaining focus makes the panel visible and can
 * scroll it into view.
 */
package com.veldetro.myq.network;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.veldetro.R;

import java.util.Locale;

public class PasswordGuide {

	/**
	 * Index 0 of the requirement views is the heading; checks use indexes 1 to 6.
	 */
	private static final int REQ_BASE = 0;
	private static final int REQ_COUNT = 7;

	private boolean requirementsVisible;
	private final TextView[] requirementViews = new TextView[REQ_COUNT];

	private Drawable failIcon;
	private Drawable passIcon;
	private Context context;
	private LinearLayout requirementsLayout;
	private View container;
	private ScrollView scrollView;
	private TextView validText;
	private EditText passwordField;

	/**
	 * Leaves every field null; only the other constructors set up views and listeners.
	 */
	@SuppressWarnings("UnusedDeclaration")
	public PasswordGuide() {
	}

	public PasswordGuide(Context context, LinearLayout container, EditText passwordField) {
		this(context, container, null, passwordField);
	}

	/**
	 * scrollView may be null, in which case focus gives no scrolling.
	 */
	public PasswordGuide(Context context, LinearLayout container, ScrollView scrollView, EditText passwordField) {
		this.passwordField = passwordField;
		this.context = context;
		this.scrollView = scrollView;

		this.container = container;

		setupViews();
	}

	/**
	 * Icons are sized from a resource before use, because setCompoundDrawables uses their bounds.
	 * The heading text is set once here, and resetRequirements sets the state for an empty field.
	 */
	private void setupViews() {

		requirementsVisible = false;

		final int iconSize = getIconSize();
		failIcon = context.getResources().getDrawable(R.drawable.ic_red_x, context.getTheme());
		failIcon.setBounds(0, 0, iconSize, iconSize);
		passIcon = context.getResources().getDrawable(R.drawable.ic_green_check, context.getTheme());
		passIcon.setBounds(0, 0, iconSize, iconSize);

		requirementsLayout = container.findViewById(R.id.LL_password_requirements);
		validText = container.findViewById(R.id.tv_password_valid);

		requirementViews[0] = container.findViewById(R.id.password_requirement_0);
		requirementViews[1] = container.findViewById(R.id.password_requirement_1);
		requirementViews[2] = container.findViewById(R.id.password_requirement_2);
		requirementViews[3] = container.findViewById(R.id.password_requirement_2a);
		requirementViews[4] = container.findViewById(R.id.password_requirement_2b);
		requirementViews[5] = container.findViewById(R.id.password_requirement_2c);
		requirementViews[6] = container.findViewById(R.id.password_requirement_2d);

		requirementViews[0].setText(context.getResources().getStringArray(R.array.PasswordGuide_Requirement)[0]);

		PasswordGuide passwordGuide = this;
		passwordField.setOnFocusChangeListener((v, hasFocus) -> passwordGuide.onFocusChanged(v, hasFocus));

		passwordField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* purposefully empty stub */ }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateRequirements(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) { /* purposefully empty stub */ }
		});

		// initialize default state
		resetRequirements();
	}

	/**
	 * Only gaining focus changes anything; losing focus leaves the panel as it is.
	 */
	private void onFocusChanged(View v, final boolean hasFocus) {
		if (hasFocus) {
			if (scrollView != null)
				scrollView.smoothScrollTo(0, v.getTop());
			requirementsVisible = true;
			updateVisibility(isPasswordValid(passwordField.getText().toString()));
		}
	}

	/**
	 * Visible and valid hides the list and shows the valid text, then returns early. Every other
	 * case hides the valid text at the end.
	 */
	private void updateVisibility(boolean isPasswordValid) {

		if (requirementsVisible) {
			container.setVisibility(View.VISIBLE);

			if (isPasswordValid) {
				requirementsLayout.setVisibility(View.GONE);
				validText.setVisibility(View.VISIBLE);
				return;

			} else {
				requirementsLayout.setVisibility(View.VISIBLE);
			}

		} else {
			container.setVisibility(View.GONE);
			requirementsLayout.setVisibility(View.GONE);
		}

		validText.setVisibility(View.GONE);
	}

	private void setRequirementIcon(boolean passes, final int requirement) {
		Drawable icon = passes ? passIcon : failIcon;
		requirementViews[requirement].setCompoundDrawables(icon, null, null, null);
	}

	private int getIconSize() {
		return context.getResources().getInteger(R.integer.dialog_passwordguide_iconsize);
	}

	/**
	 * Sets every requirement from 1 to 6 to the fail icon and its text from the string array,
	 * which must have at least seven entries.
	 */
	private void resetRequirements() {
		updateVisibility(false);

		for (int i = REQ_BASE + 1; i < REQ_BASE + REQ_COUNT; i++) {
			requirementViews[i].setCompoundDrawables(failIcon, null, null, null);
			requirementViews[i].setText(context.getResources().getStringArray(R.array.PasswordGuide_Requirement)[i]);
		}
	}

	private void updateRequirements(String s) {

		// An empty field goes back to the reset state instead of being checked.
		if (s == null || s.isEmpty()) {
			resetRequirements();
			return;
		}

		// use REQ_BASE + 1 to skip the heading
		for (int i = REQ_BASE + 1; i < REQ_BASE + REQ_COUNT; i++) {

			boolean passesRequirement = checkRequirement(i, s);
			setRequirementIcon(passesRequirement, i);
		}

		updateVisibility(isPasswordValid(s));
	}

	/**
	 * Index 0 is the heading and always fails; an index outside 0 to 6 is logged and fails.
	 */
	public boolean checkRequirement(final int requirement, String password) {
		switch (requirement) {
			case REQ_BASE:
				return false;
			case REQ_BASE + 1:
				return hasMinimumLength(password);
			case REQ_BASE + 2:
				return hasEnoughCharacterTypes(password);
			case REQ_BASE + 3:
				return hasUppercase(password);
			case REQ_BASE + 4:
				return hasLowercase(password);
			case REQ_BASE + 5:
				return hasDigit(password);
			case REQ_BASE + 6:
				return hasSpecialCharacter(password);
		}

		AppLogger.debug("Password_Error", "Invalid param " + requirement);
		return false;
	}

	public boolean isPasswordValid(final String password) {
		return hasMinimumLength(password) && hasEnoughCharacterTypes(password);
	}

	/**
	 * At least three of four types are needed. For example, "Abc123" has upper, lower and digit,
	 * which makes 3 and passes; "abc123" makes 2 and fails.
	 */
	public boolean hasEnoughCharacterTypes(final String password) {
		int count = 0;
		if (hasDigit(password)) count++;
		if (hasUppercase(password)) count++;
		if (hasLowercase(password)) count++;
		if (hasSpecialCharacter(password)) count++;
		return count >= 3;
	}

	/**
	 * The minimum length comes from an integer resource.
	 */
	public boolean hasMinimumLength(String password) {
		String stringText = String.valueOf(password);
		int minPasswordLength = AppServices.getApplication().getResources().getInteger(R.integer.password_minimum);

		return (stringText.length() >= minPasswordLength);
	}

	/**
	 * True when lowercasing changes the text. "aBc" passes; "abc" and "123" do not.
	 */
	public boolean hasUppercase(String password) {
		return !password.equals(password.toLowerCase(Locale.getDefault()));
	}

	public boolean hasLowercase(String password) {
		return !password.equals(password.toUpperCase(Locale.getDefault()));
	}

	/**
	 * Any character other than an ASCII letter, digit or space counts. "abc!" passes; "ab c" does
	 * not.
	 */
	public boolean hasSpecialCharacter(String password) {
		return !password.matches("[A-Za-z0-9 ]*");
	}

	/**
	 * True if at least one digit appears anywhere in the text.
	 */
	public boolean hasDigit(String password) {
		return password.matches(".*\\d+.*");
	}
}
