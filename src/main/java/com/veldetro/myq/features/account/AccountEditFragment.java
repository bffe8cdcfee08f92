/*
 * Lets a user edit the account profile held in app state: name, address, contact details, country,
 * timezone, language and mailing-list opt-in. On the first resume the fragment fills the text
 * fields from that profile and starts a chain of server lookups. The countries callback fills the
 * country spinner and then requests timezones, and the timezones callback fills that spinner and
 * closes the loading dialog that onResume opened. Saving validates the required fields, copies the
 * form back into the profile, resolves the country code and timezone id from the spinner labels,
 * and hands the profile to an AccountController whose callback closes the screen or shows the
 * error.
 */
package com.veldetro.myq.features.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.api.client.UserApi;
import com.veldetro.account.device.AccountController;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.adapter.MapEntryAdapter;
import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.ChildDevice;
import com.veldetro.myq.device.RuleDetails;
import com.veldetro.myq.features.analytics.AnalyticsTimer;
import com.veldetro.myq.features.analytics.GoogleAnalyticsTracker;
import com.veldetro.myq.network.MessageHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Acts as its own click, spinner-selection, countries and timezones listener, so both server
 * callbacks named onSuccess arrive here and are told apart only by their parameter lists.
 */
public class AccountEditFragment extends android.support.v4.app.Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        UserApi.CountriesListener, UserApi.TimezonesListener
{

    private EditText firstName;
    private EditText lastName;
    private EditText address1;
    private EditText address2;
    private EditText city;
    private EditText state;
    private EditText zipCode;
    private EditText email;
    private EditText fullName;
    private EditText mobilePhone;
    private Button cancelButton;
    private Button saveButton;
    private AccountController accountUpdater;
    /**
     * Profile read when the fields are first filled and written into on save; it is edited in
     * place before it is sent.
     */
    private RuleDetails userProfile;
    private SessionActivity hostActivity;
    /**
     * Stays null until the countries callback runs; saveProfile uses that to leave the country
     * unchanged.
     */
    private List<String> countryNames;
    /**
     * Null until the timezones callback delivers a list; on save it is searched by name to find
     * the zone id.
     */
    private ArrayList<ChildDevice> timezones;
    private MessageHelper loadingDialog;
    private TextView languageText;
    /**
     * Culture code that is saved, seeded in onCreate and replaced only by setLanguageCode.
     */
    private String languageCode;
    private View languageSelector;
    private RadioGroup languageRadioGroup;
    private Spinner countrySpinner;
    private CheckBox optInCheckBox;
    private Spinner timezoneSpinner;
    private MapEntryAdapter countryAdapter;
    private MapEntryAdapter timezoneAdapter;

    /**
     * Codes for which the state field is disabled and emptied, both when countries first load and
     * whenever the user picks a country; a null code is not in the list, so it counts as
     * unrestricted.
     */
    private final ArrayList<String> restrictedCountryCodes = new ArrayList<>(Arrays.asList("BEL", "BRB", "FRA", "DEU", "ITA",
            "NLD", "GBR", "001", "002", "003", "ESP", "SAU", "BGR", "TWN", "CZE", "DNK", "GRC", "FIN", "ISR", "HUN", "ISL",
            "JPN", "KOR", "NOR", "POL", "BRA", "CHE", "ROU", "RUS", "HRV", "SVK", "ALB", "SWE", "THA", "TUR", "PAK", "IDN",
            "UKR", "BLR", "SVN", "EST", "LVA", "LTU", "TAJ", "IRN", "VNM", "ARM", "AZE", "MKD", "ZAF", "GEO", "FRO", "IND",
            "MLT", "MYS", "KAZ", "KGZ", "KEN", "TKM", "UZB", "MNG", "CHN", "KHM", "LAO", "SYR", "LKA", "ETH", "NPL", "AFG",
            "PHL", "MDV", "NGA", "BOL", "LUX", "GRL", "CHL", "NZL", "GTM", "RWA", "SEN", "IRQ", "PRT", "SCG", "IRL", "BRN",
            "BGD", "DZA", "ECU", "EGY", "HKG", "AUT", "AUS", "PER", "LBY", "SGP", "BIH", "MAC", "LIE", "CRI", "MAR", "PAN",
            "MCO", "TUN", "DOM", "OMN", "JAM", "VEN", "YEM", "COL", "SRB", "BLZ", "JOR", "TTO", "ARG", "MNE", "LBN", "ZWE", "KWT",
            "ARE", "URY", "BHR", "PRY", "QAT", "SLV", "HND", "NIC"));

    /**
     * Makes the loading request and field filling run once per fragment instance, so a later
     * resume keeps whatever the user has typed instead of reloading the profile.
     */
    private boolean firstLoad = true;

    @Override
    public void onResume() {
        super.onResume();

        if( firstLoad ) {
            // In this chain the dialog is closed only by hideLoading, which runs on a countries
            // failure, a timezones failure or a timezones success.
            loadingDialog.showTitledMessage( 0, R.string.loading );
            AppServices.getServerConfig().getCountries( this );

            // Fields are filled right after the request starts; the countries callback later
            // rewrites the state field, clearing it when the profile's country is restricted.
            populateFields();

            firstLoad = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate( R.layout.fragment_account_edit, container, false );
        // Fails fast with a NullPointerException if getActivity() returns null.
        Objects.requireNonNull( getActivity() ).setTitle( R.string.EditInfo );

        firstName = view.findViewById( R.id.account_first_name );
        lastName = view.findViewById( R.id.account_last_name );
        address1 = view.findViewById( R.id.account_address1 );
        address2 = view.findViewById( R.id.account_address2 );
        city = view.findViewById( R.id.account_city );
        state = view.findViewById( R.id.account_state );
        zipCode = view.findViewById( R.id.account_zip );
        email = view.findViewById( R.id.account_email );
        fullName = view.findViewById( R.id.account_name );
        mobilePhone = view.findViewById( R.id.account_mobile_phone );
        RelativeLayout layoutLanguage = view.findViewById( R.id.layout_acctedit_language );
        // Tapping the language row opens a separate language screen rather than the inline
        // selector.
        layoutLanguage.setOnClickListener( v -> AccountEditFragment.this.onLanguageClick( v ) );
        if( AppConfig.ENVIRONMENT.isLanguageSelectionHidden() ) {
            layoutLanguage.setVisibility( View.GONE );
        }
        languageSelector = view.findViewById( R.id.include_acctedit_language_selector );
        languageRadioGroup = languageSelector.findViewById( R.id.radiogrp_language );
        languageText = view.findViewById( R.id.account_language );
        cancelButton = ViewUtils.setupButton( view, R.id.button_left, R.string.Cancel, this );
        saveButton = ViewUtils.setupButton( view, R.id.button_right, R.string.Save, this );
        optInCheckBox = view.findViewById( R.id.fragment_edit_account_email_checkbox );
        // The inline selector starts hidden; while it is visible the Cancel and Save buttons act
        // on it instead of on the whole form.
        languageSelector.setVisibility( View.INVISIBLE );

        optInCheckBox.setText( getString( R.string.veldetro_OptInText ) );

        countrySpinner = view.findViewById( R.id.fragment_account_edit_spinner_country );
        countrySpinner.setOnItemSelectedListener( this );

        // The adapters are created in onCreate, which must have run before this point or these
        // calls fail on null.
        countryAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        countrySpinner.setAdapter( countryAdapter );


        timezoneSpinner = view.findViewById( R.id.fragment_account_edit_spinner_timezone );
        timezoneAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        timezoneSpinner.setAdapter( timezoneAdapter );
        timezoneSpinner.setOnItemSelectedListener( this );


        setHasOptionsMenu(true);

        // The label is derived from languageCode each time the view is built, because
        // setLanguageCode touches no view.
        languageText.setText( AppUtils.getLanguageStringRes(languageCode) );

        // track analytics event
        GoogleAnalyticsTracker.getInstance().trackEvent("account_view_edit_info", null );

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        userProfile = AppServices.getAppState().getRuleDetails();
        hostActivity = (SessionActivity) getActivity();
        loadingDialog = Objects.requireNonNull(hostActivity).getDialogHelper();
        accountUpdater = new AccountController();
        HashMap<String, String> countryNamesCodes = new HashMap<>();
        HashMap<String, String> timezoneNamesIds = new HashMap<>();
        // Both adapters start on empty maps and are filled by setEntries when the server callbacks
        // arrive, so the spinners stay empty until then.
        timezoneAdapter = new MapEntryAdapter( getActivity(), android.R.layout.simple_spinner_item, timezoneNamesIds, true );
        countryAdapter = new MapEntryAdapter( getActivity(), android.R.layout.simple_spinner_item, countryNamesCodes, false );
        languageCode = userProfile.getCultureCode();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu( menu );
        // Clearing first leaves only the action from menu_save, whatever the host activity had
        // added.
        menu.clear();
        hostActivity.getMenuInflater().inflate( R.menu.menu_save, menu );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if( item.getItemId() != R.id.save ) {
            return super.onOptionsItemSelected( item );
        }
        // The menu action goes straight to saveProfile, unlike the Save button, which first closes
        // the inline language selector when it is open.
        saveProfile();
        return true;
    }

    private void populateFields() {
        ViewUtils.setTextIfValid( firstName, userProfile.getFirstName() );
        ViewUtils.setTextIfValid( lastName, userProfile.getLastName() );
        ViewUtils.setTextIfValid( address1, userProfile.getAddressLine1() );
        ViewUtils.setTextIfValid( address2, userProfile.getAddressLine2() );
        ViewUtils.setTextIfValid( city, userProfile.getCity() );
        ViewUtils.setTextIfValid( state, userProfile.getState() );
        ViewUtils.setTextIfValid( zipCode, userProfile.getPostalCode() );
        ViewUtils.setTextIfValid( mobilePhone, userProfile.getPhone() );
        ViewUtils.setTextIfValid( fullName, userProfile.getAccountName() );
        ViewUtils.setTextIfValid( email, userProfile.getEmail() );

        // The opt-in box is set from the profile along with the text fields.
        optInCheckBox.setChecked( userProfile.isMailingListOptIn() );
    }

	@Override
    public void onClick( View view ) {
        if( view == cancelButton ) {
            if( languageSelector.getVisibility() == View.VISIBLE ) {
                languageSelector.setVisibility(View.INVISIBLE);
            } else {
                // Hides the soft keyboard using the button's window token before leaving, so it is
                // not left open over the previous screen.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow( cancelButton.getWindowToken(), 0 );
                getActivity().onBackPressed();
            }
        } else if( view == saveButton ) {
            if( languageSelector.getVisibility() == View.VISIBLE ) {
                languageSelector.setVisibility( View.INVISIBLE );
                // Only the label is updated from the checked button; languageCode is not changed
                // here. Any id not listed, including -1 when nothing is checked, falls to the
                // English label.
                switch( languageRadioGroup.getCheckedRadioButtonId() ) {
                    default:
                        languageText.setText( R.string.en );
                        break;
                    case R.id.radio_language_de:
                        languageText.setText(R.string.de);
                        break;
                    case R.id.radio_language_fr:
                        languageText.setText(R.string.fr);
                        break;
                    case R.id.radio_language_es:
                        languageText.setText(R.string.es);
                        break;
                    case R.id.radio_language_nl:
                        languageText.setText(R.string.nl);
                        break;
                }
            } else {
                saveProfile();
            }
        }
    }

    @Override
    public void onCountriesFailed() {
        // Without countries the timezone request is never made, so timezones and countryNames stay
        // null and a save keeps the existing country and timezone.
        AppLogger.debug(this, "in getCountriesFailed");
        hideLoading();
    }

    @Override
    public void onSuccess(Map<String, String> map) {
        AppLogger.debug( this, "in getCountriesSucceeded" );

        // display list of countries
        countryNames = new ArrayList<>( map.values() );
        countryAdapter.setEntries(map);

        // get users current country
        String key = userProfile.getCountryCode();
        // A code missing from the map gives null here, which matches no name, so the selection
        // stays at index 0.
        String usersCountry = map.get(key);

        // set country selection to what is in app state
        Collections.sort(countryNames);
        int indexCountry = 0;
        for(int i = 0; i < countryNames.size(); i++){
            if(countryNames.get(i).equals(usersCountry)){
                indexCountry = i;
            }
        }

        countrySpinner.setSelection(indexCountry);

        countryAdapter.notifyDataSetChanged();

        // disable the state field if the user's country is in the restricted countries
        if(restrictedCountryCodes.contains(userProfile.getCountryCode())){
            state.setEnabled(false);
            state.setText("");
        } else {
            state.setEnabled(true);
            ViewUtils.setTextIfValid( state, userProfile.getState() );
        }

        // now get timezones
        AppServices.getServerConfig().getTimezones( this );
    }

    @Override
    public void onFailure() {
        AppLogger.debug(this, "in getTimezonesFailed");
        hideLoading();
    }

    private void hideLoading() {
        // Closes every dialog the host's helper shows, which includes the loading dialog, since
        // loadingDialog is that same helper taken in onCreate.
        hostActivity.getDialogHelper().dismissAll();
    }

    @Override
    public void onSuccess(Map<String, String> map, ArrayList<ChildDevice> list, ArrayList<ChildDevice> timezones) {
        AppLogger.debug( this, "in getTimezonesSucceeded" );

        this.timezones = timezones;
        timezoneAdapter.setEntries(map);
        timezoneAdapter.notifyDataSetChanged();

        // set timezone selection to what is in app state
        if (timezones != null) {
            String id = userProfile.getTimeZoneId();
            // The stored id is passed through stripDstSuffix before it is compared with each zone
            // id, and the name of the first matching zone is looked up in the adapter to find the
            // spinner position.
            id = MapEntryAdapter.stripDstSuffix(id);
            for( ChildDevice zone : timezones ) {
                if( zone.getId().equals(id) ) {
                    // indexOfValue returns an Integer that is unboxed by setSelection, so the zone
                    // name must be among the adapter's entries.
                    Integer indexForValue = timezoneAdapter.indexOfValue(zone.getName());
                    timezoneSpinner.setSelection(indexForValue);
                    break;
                }
            }
        }

        // Loading ends only once both lists have loaded.
        hideLoading();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // if the selected country is a restricted one, disable the state field
        if (parent.getId() == R.id.fragment_account_edit_spinner_country){
            String key = (String) parent.getItemAtPosition(pos);
            // The spinner item is the country name, and getKeyByValue maps it back to its code for
            // the restricted check.
            String code = countryAdapter.getKeyByValue(key);

            if(restrictedCountryCodes.contains(code)){
                state.setEnabled(false);
                state.setText("");
            } else {
                // Picking an unrestricted country re-enables the field but does not restore text
                // that was cleared earlier.
                state.setEnabled(true);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private boolean saveProfile() {
        int errId = 0;
        // The zip is checked before the names, so when both are missing only the zip message
        // shows. Lengths are taken on the raw text, so input of only spaces passes and is then
        // saved trimmed.
        if( zipCode.getText().toString().length() == 0 || zipCode.getText().toString().length() > 50 ) {
            errId = R.string.EnterZipcode;
        } else if( firstName.getText().toString().isEmpty() || lastName.getText().toString().isEmpty() ) {
            errId = R.string.EnterName;
        }

        // On a validation error the profile is left untouched and no request is sent.
        if( errId != 0 ) {
            String errMsg = getString(errId);

            AnalyticsTimer.logOutcomeWithDetail(true, AnalyticsTimer.Outcome.VALIDATION_ERROR, AnalyticsTimer.EventType.ACCOUNT_EDIT, errMsg );
            loadingDialog.showMessage(errMsg);
            return false;
        }

        // From here the profile object taken in onCreate is modified directly, before the server
        // has accepted anything.
        userProfile.setFirstName( ViewUtils.getTrimmedText( firstName ) );
        userProfile.setLastName( ViewUtils.getTrimmedText( lastName ) );
        userProfile.setCity(ViewUtils.getTrimmedText(city));
        userProfile.setPhone( ViewUtils.getTrimmedText( mobilePhone ) );
        userProfile.setState( ViewUtils.getTrimmedText( state ) );
        userProfile.setAddressLine2( ViewUtils.getTrimmedText( address2 ) );
        userProfile.setAddressLine1( ViewUtils.getTrimmedText( address1 ) );
        userProfile.setPostalCode( ViewUtils.getTrimmedText( zipCode ) );
        userProfile.setAccountName( ViewUtils.getTrimmedText( fullName ) );
        userProfile.setEmail( ViewUtils.getTrimmedText( email ) );
        userProfile.setCultureCode(languageCode);

        // The country is written only after the countries list has loaded; its code comes from
        // mapping the selected name back through the adapter.
        if( countryNames != null ) {
            userProfile.setCountryName(countrySpinner.getSelectedItem().toString());
            userProfile.setCountryCode(countryAdapter.getKeyByValue(countrySpinner.getSelectedItem().toString()));
        }

        userProfile.setMailingListOptIn(optInCheckBox.isChecked());

        if( timezones != null ) {
            // The spinner shows zone names, so the id is found by matching that name against the
            // list; when nothing matches, the old id is kept.
            String selectedWindowsTimezone = timezoneSpinner.getSelectedItem().toString();
            for(ChildDevice item : timezones) {
                if(item.getName().equals(selectedWindowsTimezone)) {
                    String newTimeZoneId = item.getId();
                    AppLogger.debug(this, String.format("Saving timezone Id: %s", newTimeZoneId));
                    userProfile.setTimeZoneId(newTimeZoneId);
                    AppLogger.debug(this, String.format("new timezone id: %s", newTimeZoneId));
                    break;
                }
            }
        }


        loadingDialog.showTitledMessage( R.string.Save, R.string.SavingUserProfile );
        // The result arrives in handleSaveResult, and the saving dialog stays up until then.
        accountUpdater.startAccountSession(userProfile, this::handleSaveResult);
        return true;
    }

    private void onLanguageClick( View v ) {
        openLanguageSelection();
    }

    private void handleSaveResult(boolean success, boolean serverLocked, String errorMsg) {
        // Whatever the outcome, the saving dialog is closed first, so an error message is not
        // shown under it.
        loadingDialog.dismissAll();
        if( success ) {
            AnalyticsTimer.logOutcome( true, AnalyticsTimer.Outcome.SUCCESS, AnalyticsTimer.EventType.ACCOUNT_EDIT );
            // On success the screen is left the same way as the Cancel button leaves it.
            hostActivity.onBackPressed();
        } else {
            AnalyticsTimer.logOutcomeWithDetail( true, AnalyticsTimer.Outcome.FAILURE, AnalyticsTimer.EventType.ACCOUNT_EDIT, errorMsg );
            loadingDialog.showMessage( errorMsg );
        }
    }

    private void openLanguageSelection() {
        // The pushed screen gets the current code and reports the user's choice back through
        // setLanguageCode.
        LanguageSelectFragment dialog = new LanguageSelectFragment();
        dialog.setLanguage(languageCode);
        dialog.setLanguageListener( this::setLanguageCode );
        hostActivity.pushFragment(dialog, "language_selection");
    }

    private void setLanguageCode( String languageCode ) {
        // Only stores the code for the next save; the label is refreshed when onCreateView runs
        // again.
        this.languageCode = languageCode;
    }
}
