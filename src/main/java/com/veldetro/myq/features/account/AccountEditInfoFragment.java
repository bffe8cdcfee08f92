/*
 * Shows the signed-in account's profile in an editable form and saves it back through
 * AccountController. onCreate takes the profile and host activity, and onCreateView binds the
 * fields and fills them. It then starts a chain of loads: timezones first, and either timezone
 * callback then requests the country list. Either country callback enables the Save menu item, so
 * saving waits until both loads have finished or failed. Tapping Save runs saveProfile, which
 * validates the form, copies it into the shared profile object and hands that to the controller,
 * whose callback is showSaveResult.
 */
package com.veldetro.myq.features.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.account.device.AccountController;
import com.veldetro.api.client.UserApi;
import com.veldetro.logging.AppLogger;
import com.veldetro.api.model.Country;
import com.veldetro.myq.adapter.DeviceSearchAdapter;
import com.veldetro.myq.adapter.MapEntryAdapter;
import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.ChildDevice;
import com.veldetro.myq.device.RuleDetails;
import com.veldetro.myq.features.analytics.AnalyticsTimer;
import com.veldetro.myq.features.analytics.GoogleAnalyticsTracker;
import com.veldetro.myq.features.gdpr.GdprConsentHelper;
import com.veldetro.myq.network.MessageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AccountEditInfoFragment extends android.support.v4.app.Fragment implements  AdapterView.OnItemSelectedListener, UserApi.DevicesListener, UserApi.TimezonesListener
{
	/**
	 * Host activity, cast in onCreate; it supplies the dialog helper, title, menu inflater and
	 * swapFragment for the pickers.
	 */
	private SessionActivity  host;
	/**
	 * Profile object from app state; saveProfile writes the edited values straight into it before
	 * sending it.
	 */
	private RuleDetails profile;
	private MessageHelper progress;
	private AccountController profileUpdater;

	private EditText firstNameField;
	private EditText lastNameField;
	private EditText address1Field;
	private EditText address2Field;
	private EditText cityField;
	private EditText stateField;
	private EditText zipField;
	private EditText emailField;
	private EditText accountNameField;
	private EditText phoneField;
	private TextView languageField;
	private CheckBox optInCheckBox;

	private EditText countryField;
	/**
	 * Final list shared with countryAdapter; onSuccess(List) refills it in place instead of
	 * replacing it.
	 */
	private final List<Country> countries = new ArrayList<>();
	private DeviceSearchAdapter countryAdapter;

	private EditText timezoneField;
	/**
	 * Stays null until the timezone load succeeds; saveProfile checks this before it looks up a
	 * timezone id.
	 */
	private ArrayList<ChildDevice> timezones;
	private MapEntryAdapter timezoneAdapter;

	/**
	 * Culture code shown in the language row, seeded from the profile and replaced by the language
	 * picker callback.
	 */
	private String languageCode;
	private MenuItem saveItem;
	/**
	 * Remembered enabled state for the Save item, because the item may not exist yet when a load
	 * finishes.
	 */
	private Boolean saveEnabled = false;

	/**
	 * Callback from startAccountSession. On success it hides the keyboard, leaves the screen and
	 * logs success. On failure it logs and shows errMesg and re-enables Save so the user can
	 * retry.
	 */
	private void showSaveResult(boolean profileUpdated, boolean authUpdated, String errMesg)
	{
		progress.dismissAll();
		if (profileUpdated)
		{
			ViewUtils.hideKeyboard(getActivity(), getView());
			host.onBackPressed();
			AnalyticsTimer.logOutcome(true, AnalyticsTimer.Outcome.SUCCESS, AnalyticsTimer.EventType.ACCOUNT_EDIT);
		}
		else
		{
			AnalyticsTimer.logOutcomeWithDetail(true, AnalyticsTimer.Outcome.FAILURE, AnalyticsTimer.EventType.ACCOUNT_EDIT, errMesg);
			progress.showMessage(errMesg);
			saveItem.setEnabled(true);
		}
	}

	/**
	 * Save is disabled first, and every rejected path re-enables it. Example: first "Ann", last
	 * "", account "Home", zip "60601" passes the all-empty check but fails EnterName when the name
	 * and zip checks apply.
	 */
	private void saveProfile()
	{
		saveItem.setEnabled(false);
		//reject the form when all required fields are empty
		if (ViewUtils.getTrimmedText(firstNameField).isEmpty()
					&& ViewUtils.getTrimmedText(lastNameField).isEmpty()
					&& ViewUtils.getTrimmedText(accountNameField).isEmpty()
					&& ViewUtils.getTrimmedText(zipField).isEmpty()
					)
		{
			AnalyticsTimer.logOutcomeWithDetail(true, AnalyticsTimer.Outcome.VALIDATION_ERROR, AnalyticsTimer.EventType.ACCOUNT_EDIT, getString(R.string.Empty_Fields));
			progress.showMessage(getString(R.string.Empty_Fields));
			saveItem.setEnabled(true);
			return;
		}

		// The name and zip rules apply only when GdprConsentHelper.shouldShowRemovePii() is false.
		// Otherwise empty names and zip pass.
		if (!GdprConsentHelper.shouldShowRemovePii())
		{
			if (ViewUtils.getTrimmedText(firstNameField).isEmpty() || ViewUtils.getTrimmedText(lastNameField).isEmpty())
			{
				AnalyticsTimer.logOutcomeWithDetail(true, AnalyticsTimer.Outcome.VALIDATION_ERROR, AnalyticsTimer.EventType.ACCOUNT_EDIT, getString(R.string.EnterName));
				progress.showMessage(getString(R.string.EnterName));
				saveItem.setEnabled(true);
				return;
			}

			//zip code must be present and at most 50 characters long
			int zipCodeLengh = ViewUtils.getTrimmedText(zipField).length();
			// A trimmed zip of 0 characters, or of 51 or more, is rejected; 1 to 50 characters are
			// accepted.
			if (zipCodeLengh == 0 || zipCodeLengh > 50)
			{
				progress.showMessage(getString(R.string.EnterZipcode));
				AnalyticsTimer.logOutcomeWithDetail(true, AnalyticsTimer.Outcome.VALIDATION_ERROR, AnalyticsTimer.EventType.ACCOUNT_EDIT, getString(R.string.EnterZipcode));
				saveItem.setEnabled(true);
				return;
			}
		}

		//check if account field is empty before saving account => show validation error
		if (ViewUtils.getTrimmedText(accountNameField).isEmpty())
		{
			AnalyticsTimer.logOutcomeWithDetail(true, AnalyticsTimer.Outcome.VALIDATION_ERROR, AnalyticsTimer.EventType.ACCOUNT_EDIT, getString(R.string.EnterAccountName));
			progress.showMessage(R.string.EnterAccountName);
			saveItem.setEnabled(true);
			return;
		}

		//copy the form into the profile
		profile.setFirstName(ViewUtils.getTrimmedText(firstNameField));
		profile.setLastName(ViewUtils.getTrimmedText(lastNameField));
		profile.setCity(ViewUtils.getTrimmedText(cityField));
		profile.setPhone(ViewUtils.getTrimmedText(phoneField));

		profile.setState(ViewUtils.getTrimmedText(stateField));
		profile.setAddressLine2(ViewUtils.getTrimmedText(address2Field));
		profile.setAddressLine1(ViewUtils.getTrimmedText(address1Field));
		profile.setPostalCode(ViewUtils.getTrimmedText(zipField));
		profile.setAccountName(ViewUtils.getTrimmedText(accountNameField));
		profile.setEmail(ViewUtils.getTrimmedText(emailField));
		profile.setCultureCode(languageCode);
		profile.setCountryName(countryField.getText().toString());
		// The country code is found by looking up the displayed country name in the adapter, so
		// the text must match a loaded country name.
		profile.setCountryCode(countryAdapter.getIdForName(countryField.getText().toString()));
		profile.setMailingListOptIn(optInCheckBox.isChecked());
		if (timezones != null)
		{
			// timezoneIdFor yields null when the field text matches no loaded timezone name, and
			// that null is then stored on the profile.
			String timezone = timezoneIdFor(timezoneField.getText().toString());
			AppLogger.debug(this, String.format("Saving timezone Id: %s", timezone));
			profile.setTimeZoneId(timezone);
			AppLogger.debug(this, String.format("new timezone id: %s", timezone));
		}

		//then make call to update users profile info
		progress.showTitledMessage(R.string.Save, R.string.SavingUserProfile);
		profileUpdater.startAccountSession(profile, (profileUpdated, authUpdated, errMesg) -> showSaveResult(profileUpdated, authUpdated, errMesg));
	}

	private void hideProgress()
	{
		host.getDialogHelper().dismissAll();
	}

	/**
	 * Called from both country callbacks, so Save becomes usable whether or not the country list
	 * loaded.
	 */
	private void enableSave()
	{
		saveEnabled = true;
		// Before the menu is built, saveEnabled alone is kept; onPrepareOptionsMenu applies it.
		if (saveItem != null)
		{
			saveItem.setEnabled(true);
		}
	}

	private void openLanguagePicker()
	{
		LanguageSelectFragment languages = new LanguageSelectFragment();
		languages.setLanguage(languageCode);
		// The picker only stores the new code here; onHiddenChanged refreshes the language label
		// when this fragment is shown again.
		languages.setLanguageListener((languageCode) -> setLanguageCode(languageCode));
		host.swapFragment(languages, "language_selection");
	}

	private void openTimezonePicker()
	{
		TimeZoneFragment timezonePicker = new TimeZoneFragment();
		timezonePicker.setAdapter(timezoneAdapter);
		// The picker shares timezoneAdapter, so it lists whatever entries the timezone load put
		// into it.
		timezonePicker.setCallback((timezoneName) -> setTimezoneText(timezoneName));
		host.swapFragment(timezonePicker, "timezone_selection");
	}

	/**
	 * Linear search by display name; the first match wins, and the result is null when there is no
	 * match.
	 */
	private String timezoneIdFor(String name)
	{
		for (ChildDevice timezone : timezones)
		{
			if (timezone.getName().equals(name))
			{
				return timezone.getId();
			}
		}
		return null;
	}

	private void onTimezoneClicked(View view)
	{
		openTimezonePicker();
	}

	private void onLanguageClicked(View view)
	{
		openLanguagePicker();
	}

	private void setTimezoneText(String text)
	{
		timezoneField.setText(text);
	}

	private void setLanguageCode(String code)
	{
		languageCode = code;
	}

	// Timezones are loaded first; their callbacks then request the countries
	private void requestCountries()
	{
		saveEnabled = false;
		AppServices.getServerConfig().getTimezones(this);
	}

	private void populateFields()
	{
		// An EEA profile with an empty last name and the default anonymised first name shows an
		// empty first-name field instead of that placeholder.
		ViewUtils.setTextIfValid(firstNameField, (profile.isEeaCountry() && profile.getLastName().isEmpty() && profile.getFirstName().equals(getString(R.string.gdpr_anon_name_default))) ? "" : profile.getFirstName());
		ViewUtils.setTextIfValid(lastNameField, profile.getLastName());
		ViewUtils.setTextIfValid(address1Field, profile.getAddressLine1());
		ViewUtils.setTextIfValid(address2Field, profile.getAddressLine2());
		ViewUtils.setTextIfValid(cityField, profile.getCity());
		ViewUtils.setTextIfValid(stateField, profile.getState());
		ViewUtils.setTextIfValid(zipField, profile.getPostalCode());
		ViewUtils.setTextIfValid(phoneField, profile.getPhone());
		ViewUtils.setTextIfValid(accountNameField, profile.getAccountName());
		ViewUtils.setTextIfValid(emailField, profile.getEmail());
		optInCheckBox.setChecked(profile.isMailingListOptIn());

		// The language row shows a label derived from languageCode, not the raw code.
		languageField.setText(AppUtils.getLanguageStringRes(languageCode));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.account_edit_info, container, false);

		host.setTitle(host.getString(R.string.EditInfo));

		firstNameField = view.findViewById(R.id.account_first_name);
		lastNameField = view.findViewById(R.id.account_last_name);
		address1Field = view.findViewById(R.id.account_address1);
		address2Field = view.findViewById(R.id.account_address2);
		cityField = view.findViewById(R.id.account_city);
		stateField = view.findViewById(R.id.account_state);
		zipField = view.findViewById(R.id.account_zip);

		emailField = view.findViewById(R.id.account_email);
		accountNameField = view.findViewById(R.id.account_name);

		phoneField = view.findViewById(R.id.account_mobile_phone);
		languageField = view.findViewById(R.id.account_language);
		timezoneField = view.findViewById(R.id.account_timezone);

		//if settings do not allow for selection, hide languages dropdown menu
		RelativeLayout languageContainer = view.findViewById(R.id.account_language_container);

		languageField.setOnClickListener((v) -> onLanguageClicked(v));

		// When the build flag hides language selection, the whole language row is removed from the
		// layout.
		if(AppConfig.BuildFlags.isLanguageSelectionHidden())
		{
			languageContainer.setVisibility(RelativeLayout.GONE);
		}

		optInCheckBox = view.findViewById(R.id.fragment_edit_account_email_checkbox);
		optInCheckBox.setText(getString(R.string.veldetro_OptInText));

		countryField = view.findViewById(R.id.account_country);

		// requestCountries runs before populateFields, so the timezone and country callbacks may
		// later overwrite the state and timezone fields.
		setHasOptionsMenu(true);
		requestCountries();

		populateFields();

		GoogleAnalyticsTracker.getInstance().trackEvent("account_view_edit_info", null);

		return view;
	}

	/**
	 * Country-list failure handler: it hides the country spinner and still enables Save, leaving
	 * the country field as populated so far.
	 */
	@Override
	public void onError()
	{
		AppLogger.debug(this, "in getCountriesFailed");
		hideProgress();
		ViewUtils.hideView(getView(), R.id.country_progressbar);
		enableSave();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Profile, host and dialog helper are set here, before onCreateView, which relies on host
		// already being set.
		profile = AppServices.getAppState().getRuleDetails();
		host = (SessionActivity) getActivity();
		progress = Objects.requireNonNull(host).getDialogHelper();

		profileUpdater = new AccountController();
		HashMap<String, String> list = new HashMap<>();
		// Timezone adapter starts empty; the timezone callback fills it with setEntries.
		timezoneAdapter = new MapEntryAdapter(getActivity(), android.R.layout.simple_list_item_1, list, true);
		countryAdapter = new DeviceSearchAdapter(getActivity(), android.R.layout.simple_spinner_item, countries);

		languageCode = profile.getCultureCode();

		host.hideKeyboard();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		// The menu is cleared and re-inflated on each prepare, so saveItem always points at the
		// current Save item, which then takes the remembered saveEnabled state.
		menu.clear();
		host.getMenuInflater().inflate(R.menu.menu_save, menu);
		saveItem = menu.findItem(R.id.save);
		saveItem.setEnabled(saveEnabled);
	}

	/**
	 * Country-list success handler: it refills the shared list, shows the profile's country when
	 * indexOfId finds its code (it returns -1 otherwise) and re-applies the profile state. It then
	 * hides the spinner and enables Save.
	 */
	@Override
	public void onSuccess(List<Country> result)
	{
		AppLogger.debug(this, "in getCountriesSucceeded");
		countries.clear();
		countries.addAll(result);
		countryAdapter.setItems(countries);
		countryAdapter.notifyDataSetChanged();

		int position = countryAdapter.indexOfId(profile.getCountryCode());
		if (position != -1)
		{
			Country country = countries.get(position);
			countryField.setText(country.getName());
		}
		ViewUtils.setTextIfValid(stateField, profile.getState());

		ViewUtils.hideView(getView(), R.id.country_progressbar);
		enableSave();
	}

	/**
	 * Fill the timezone picker and select the account's timezone
	 *
	 * @param values Values that populate the list
	 */
	@Override
	public void onSuccess(Map<String, String> values, ArrayList<ChildDevice> list, ArrayList<ChildDevice> originalList)
	{
		AppLogger.debug(this, "in getTimezonesSucceeded");
		this.timezones = originalList;
		timezoneAdapter.setEntries(values);
		timezoneAdapter.notifyDataSetChanged();
		timezoneField.setText(originalList.get(0).getName());

		String accountTimezone = MapEntryAdapter.stripDstSuffix(profile.getTimeZone().getId());
		for (ChildDevice tz : originalList)
		{
			if (tz.getId().equals(accountTimezone))
			{
				Integer key = timezoneAdapter.indexOfValue(tz.getName());
				timezoneField.setText(originalList.get(key).getName());
				break;
			}
		}

		hideProgress();
		ViewUtils.hideView(getView(), R.id.timezone_progressbar);
		// The timezone field becomes clickable only after the list has loaded.
		timezoneField.setOnClickListener((v) -> onTimezoneClicked(v));
		// The country request is made only from here or from onFailure, which keeps the two loads
		// in sequence.
		AppServices.getServerConfig().getCountryList(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.save:
				//proceed to showing saving progress spinner in saveProfile
				saveProfile();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Timezone failure leaves timezones null and the field not clickable, but it still requests
	 * countries so the chain reaches enableSave.
	 */
	@Override
	public void onFailure()
	{
		AppLogger.debug(this, "in getTimezonesFailed");
		hideProgress();
		ViewUtils.hideView(getView(), R.id.timezone_progressbar);
		AppServices.getServerConfig().getCountryList(this);
	}

	@Override
	public void onHiddenChanged(boolean isVisibleToUser)
	{
		super.onHiddenChanged(isVisibleToUser);
		// The framework passes true when the fragment is hidden, so this runs when it becomes
		// visible again, such as after returning from a picker, and refreshes the title and
		// language label.
		if (!isVisibleToUser)
		{
			host.setTitle(host.getString(R.string.EditInfo));
			languageField.setText(AppUtils.getLanguageStringRes(languageCode));
		}
	}

	/**
	 * Recolor the text of the selected item
	 *
	 * @param parent The selection adapter
	 * @param view The view for the selected item
	 * @param position The position in the adapter that was selected
	 * @param id The identification of the item in the adapter has
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// Set the color of the item
		TextView selected = (TextView) parent.getChildAt(0);
		// Child 0 may be null, for instance before the adapter view has laid out its children.
		if (selected != null)
		{
			selected.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.text_fg_color));
		}
	}

	/**
	 * Ignore the no selection event
	 *
	 * @param parent The view adapter that no item was selected from
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}

}
