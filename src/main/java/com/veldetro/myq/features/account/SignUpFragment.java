/*
 * Runs an account-creation form inside LoginActivity. onCreate builds the country and timezone
 * adapters and the account service, and onCreateView binds the form, hides the fields and opens
 * the country picker while countries and timezones load. Choosing a country through setCountry
 * reveals the fields and decides, from the GDPR region and the country's EEA flag, whether consent
 * is required, which makes name and postal code optional. The accept button and the submit menu
 * item both run submitSignUp, which validates in a fixed order, builds a UserCreateRequest and
 * calls createAccount. signUpCallback then closes the progress dialog and either leaves the form
 * or re-enables both submit controls.
 */
package com.veldetro.myq.features.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.api.client.AccountServiceImpl;
import com.veldetro.api.client.UserApi;
import com.veldetro.api.account.model.request.UserCreateRequest;
import com.veldetro.api.model.Country;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.adapter.DeviceSearchAdapter;
import com.veldetro.myq.adapter.MapEntryAdapter;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.ChildDevice;
import com.veldetro.myq.device.LinkSpan;
import com.veldetro.myq.device.RuleDetails;
import com.veldetro.myq.features.gdpr.GdprConsentHelper;
import com.veldetro.myq.features.gdpr.RequiresConsentSignupFragment;
import com.veldetro.myq.features.help.HelpNavigator;
import com.veldetro.myq.features.login.LoginActivity;
import com.veldetro.myq.network.DialogHelper;
import com.veldetro.myq.network.PasswordGuide;
import com.veldetro.myq.view.RoundedButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Sign up account fragment */
public class SignUpFragment extends android.support.v4.app.Fragment
{
   /**
    * These view references are bound in onCreateView, and every method below that reads them
    * depends on that having run.
    */
   private EditText       firstNameEditText;
   private EditText       lastNameEditText;
   private EditText       passwordEditText;
   private EditText       confirmPasswordEditText;
   private EditText       emailEditText;
   private EditText       zipEditText;

   private EditText       countryEditText;
   private EditText       timezoneEditText;
   private TextView       languageTextView;

   private LoginActivity  loginActivity;

   private Menu           menu;

   /**
    * This empty list is handed to countryAdapter in onCreate; loadCountries later fills the
    * adapter through setItems, not through this field.
    */
   private List<Country>  countries;

   /**
    * Backs selectedCountry and the country picker; its item names are matched against the text of
    * countryEditText.
    */
   private DeviceSearchAdapter countryAdapter;
   /**
    * Holds the timezone entries the picker shows; loadTimezones fills it after the request
    * returns.
    */
   private MapEntryAdapter timezoneAdapter;
   private AccountServiceImpl accountService;

   private GdprConsentHelper gdprConsentHelper;
   /**
    * True only when GdprConsentHelper.isGdprRegion() is true and the chosen country is EEA; it is
    * recomputed on each setCountry call. While true, the name and zip checks are skipped, and the
    * consent box must be checked before a request is sent.
    */
   private boolean consentRequired = false;

   private RoundedButton acceptButton;
   private ViewGroup signUpFieldsContainer;
   /**
    * Assigned by showCountryPicker, which loadData calls before loadCountries starts its request,
    * so the success callback can refresh the open picker.
    */
   private CountrySelectFragment countrySelectionFragment;

   private TextInputLayout firstNameLayout;
   private TextInputLayout lastNameLayout;
   private TextInputLayout zipLayout;
   private TextInputLayout emailLayout;
   private TextInputLayout passwordLayout;
   private TextInputLayout confirmPasswordLayout;

   /**
    * Culture code sent with the request; it starts as the device language set in onCreate and is
    * replaced when the language picker reports a choice.
    */
   private String language;

   /**
    * Both values come from the optional fragment arguments; invitationId becomes the account link
    * token, and prefilledEmail decides where a successful sign-up leads.
    */
   private String invitationId;
   private String prefilledEmail;
   /**
    * Entries whose names appear in timezoneEditText; buildSignUpParams looks up the id by name
    * here, and the field stays null until loadTimezones succeeds.
    */
   private ArrayList<ChildDevice> timezones;

   /**
    * Handed to showProgress while the account request runs.
    */
   private final Runnable backRunnable = new Runnable()
   {
      @Override
      public void run()
      {
         loginActivity.onBackPressed();
      }
   };

   /**
    * Receives the createAccount result; it runs only after submitSignUp returned true, so the
    * submit controls are still disabled when it starts.
    */
   private final UserApi.ContentListener signUpCallback = new UserApi.ContentListener()
   {
      @Override
      public void onComplete(boolean success, String result, String errorMessage)
      {
         try
         {
            // The progress dialog opened in submitSignUp is closed before either outcome is
            // handled.
            loginActivity.getDialogHelper().dismissAll();

            if (success)
            {
               String enteredEmail = emailEditText.getText().toString();
               // The isEmpty check covers a null prefilledEmail when no "email" argument was
               // given. Signing up with the invited address, compared ignoring case, goes back
               // instead of opening the verify-email step (isGpsDisabled).
               if (!TextUtils.isEmpty(prefilledEmail) && prefilledEmail.equalsIgnoreCase(enteredEmail))
               {
                  loginActivity.onBackPressed();
               }
               else
               {
                  loginActivity.isGpsDisabled();
               }
            }
            else
            {
               loginActivity.getDialogHelper().showMessage(errorMessage);
               // On failure, both submit controls that a successful submit left disabled are
               // re-enabled; menu stays null if the options menu was never prepared.
               acceptButton.setEnabled(true);
               if (menu != null)
               {
                  menu.findItem(R.id.submit).setEnabled(true);
               }
            }
         }
         catch (Exception ex)
         {
            // Any exception from either branch is logged and not rethrown.
            AppLogger.log(AppLogger.LogLevel.ERROR, "dismiss failed " + Log.getStackTraceString(ex));
         }
      }
   };

   private void onBackDialogClick(DialogInterface dialogInterface, int whichButton)
   {
      loginActivity.onBackPressed();
   }

   /**
    * Disables the button during the submit: a true result keeps it disabled until signUpCallback
    * reports a failure, and a false result re-enables it at once.
    */
   private void updateAcceptButton()
   {
      acceptButton.setEnabled(false);
      boolean submitted = submitSignUp();
      acceptButton.setEnabled(!submitted);
   }

   /**
    * Returns true only when a request was sent. The checks run in a fixed order and stop at the
    * first failure, each showing its own message: names, required email/country/timezone, email
    * pattern, password match, password strength, password length, zip, consent. Example: all
    * fields filled, equal strong passwords, a zip and consentRequired false lead to building the
    * request, showing progress and returning true.
    */
   private boolean submitSignUp()
   {
      // Both helpers return true when something is missing, so the negations mean "passed".
      // Because of short-circuiting, checkRequiredSelections runs only after the names pass, and
      // at most one message shows.
      if (!validateName() && !checkRequiredSelections())
      {
         // The email is trimmed before pattern matching, while the emptiness check in
         // checkRequiredSelections uses the raw text.
         if (!android.util.Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString().trim()).matches())
         {
            DialogHelper.getInstance().showMessage(getActivity(),
                  getString(R.string.AccountEmailInvalid));
         }
         else if (! confirmPasswordEditText.getText().toString().equals(passwordEditText.getText().toString()))
         {
            DialogHelper.getInstance().showMessage(getActivity(),
                  getString(R.string.AccountPasswordMismatch));
         }
         else if (! AppServices.isValidPassword(passwordEditText.getText().toString()))
         {
            DialogHelper.getInstance().showMessage(getActivity(), getResources().getString(R.string.PasswordStrength_Message), getResources().getString(R.string.PasswordStrength_Title));
         }
         else if (! AppServices.isValidNameLength(passwordEditText.getText().toString()))
         {
            // This branch is reached when isValidNameLength rejects the password text, and it
            // shows the password-too-long message.
            DialogHelper.getInstance().showMessage(getActivity(), R.string.PasswordTooLongError);
         }
         else if (!validateZip())
         {
            // When consent is required but not checked, the consent screen is swapped in, and
            // returning false lets the callers re-enable their controls.
            if (consentRequired && ! gdprConsentHelper.isConsentChecked())
            {
               loginActivity.swapFragment(new RequiresConsentSignupFragment(), "GDPRRequiresConsentSignupFragment");
               return false;
            }

            UserCreateRequest createRequest = buildSignUpParams();

            // The progress dialog is shown before createAccount, so it stays up until
            // signUpCallback dismisses it.
            loginActivity.getDialogHelper().showProgress(0, R.string.loading, backRunnable);

            accountService.createAccount(createRequest, signUpCallback);
            return true;
         }
      }
      return false;
   }

   private UserCreateRequest buildSignUpParams()
   {
      // Names, email and zip are trimmed, while the password is taken as typed, so its spaces
      // count. The country code depends on countryEditText matching a name in countryAdapter.
      // Mailing list opt-in, link info and daylight saving are fixed values.
      RuleDetails ruleDetails = new RuleDetails();

      ruleDetails.setFirstName(firstNameEditText.getText().toString().trim());
      ruleDetails.setLastName(lastNameEditText.getText().toString().trim());
      ruleDetails.setEmail(emailEditText.getText().toString().trim());
      String password = passwordEditText.getText().toString();
      ruleDetails.setPostalCode(zipEditText.getText().toString().trim());
      ruleDetails.setCountryCode(selectedCountry().getCode());
      ruleDetails.setEeaCountry(consentRequired);
      ruleDetails.setCultureCode(language);
      ruleDetails.setMailingListOptIn(true);
      ruleDetails.setRequestAccountLinkInfo(false);
      ruleDetails.setUseDaylightSavingsTime(true);

      // Default timezone id; it is replaced only if the displayed name equals an entry's name in
      // timezones, and the first match wins.
      ruleDetails.setTimeZoneId(AppUtils.getTimeZoneId());

      if (timezones != null)
      {
         String timezoneName = timezoneEditText.getText().toString();
         for (ChildDevice timezone : timezones)
         {
            if (timezone.getName().equals(timezoneName))
            {
               String timezoneId = timezone.getId();
               ruleDetails.setTimeZoneId(timezoneId);

               AppLogger.debug(this, String.format("new timezone id: %s", timezoneId));
               break;
            }
         }
      }

      ruleDetails.setAccountLinkToken(invitationId);

      return new UserCreateRequest(ruleDetails, password, "Veldetro");
   }

   private boolean checkRequiredSelections()
   {
      // Returns true when a value is missing and reports only the first one, checking email, then
      // country, then timezone. The emptiness checks are untrimmed, so a spaces-only email passes
      // here and fails the pattern check later.
      boolean valueMissing = false;
      DialogHelper dialogHelper = DialogHelper.getInstance();
      if (emailEditText.getText().toString().isEmpty())
      {
         valueMissing = true;
         dialogHelper.showMessage(getActivity(), getString(R.string.NoUsername));
      }
      else if (countryEditText.getText().toString().isEmpty())
      {
         valueMissing = true;
         dialogHelper.showMessage(getActivity(), getString(R.string.SelectCountryLabel));
      }
      else if (timezoneEditText.getText().toString().isEmpty())
      {
         valueMissing = true;
         dialogHelper.showMessage(getActivity(), getString(R.string.SelectTimeZoneLabel));
      }
      return valueMissing;
   }

   private boolean hasEmptyName()
   {
      return isFirstNameEmpty() || isLastNameEmpty();
   }

   private boolean isFirstNameEmpty() {
      return firstNameEditText.getText().toString().trim().isEmpty();
   }

   private boolean isLastNameEmpty() {
      return lastNameEditText.getText().toString().trim().isEmpty();
   }

   private boolean validateName()
   {
      // Returns true, meaning failure, when either name is blank after trimming and consent is not
      // required; under consent, names are optional.
      if (hasEmptyName() && !consentRequired)
      {
         DialogHelper.getInstance().showMessage(getActivity(),
               getString(R.string.EnterName));
         return true;
      }
      return false;
   }

   private boolean validateZip()
   {
      // Uses the same inverted sense as validateName, applied to the postal code.
      if (zipEditText.getText().toString().trim().isEmpty() && !consentRequired)
      {
         DialogHelper.getInstance().showMessage(getActivity(),
               getString(R.string.EnterZipcode));
         return true;
      }
      return false;
   }

   private void loadCountries()
   {
      // On success the adapter is filled and the open picker refreshed; on error an alert is shown
      // whose OK button leaves the screen.
      UserApi.DevicesListener callback = new UserApi.DevicesListener()
      {
         @Override
         public void onError()
         {
            showNetworkError();
         }

         @Override
         public void onSuccess(List<Country> countries)
         {
            countryAdapter.setItems(countries);
            countrySelectionFragment.refreshCountries();
         }
      };

      accountService.getCountryList(callback);
   }

   private void loadTimezones()
   {
      // On success the adapter gets the map and the field shows the name at the index
      // findMatchingTimeZone returns for ruleData. That index is read from profileData, which is
      // then kept in timezones for the id lookup at submit.
      UserApi.TimezonesListener callback = new UserApi.TimezonesListener()
      {
         @Override
         public void onSuccess(Map<String, String> result,
                               ArrayList<ChildDevice> ruleData,
                               ArrayList<ChildDevice> profileData)
         {
            timezoneAdapter.setEntries(result);

            timezoneAdapter.notifyDataSetChanged();
            timezoneEditText.setText(profileData.get(AppUtils.findMatchingTimeZone(ruleData)).getName());
            timezones = profileData;
         }

         @Override
         public void onFailure()
         {
            showNetworkError();
         }
      };

      accountService.getTimezones(callback);
   }

   private void showNetworkError()
   {
      // OK leaves the sign-up screen through onBackDialogClick.
      loginActivity.getDialogHelper().showAlert(R.string.Blank, R.string.NoNetworkError, R.string.OK, (dialogInterface, i) -> onBackDialogClick(dialogInterface, i));
   }

   private Country selectedCountry()
   {
      // The country is resolved by its displayed name, so the result follows whatever text
      // setCountry last wrote.
      int countryIndex = countryAdapter.indexOfName(countryEditText.getText().toString());
      return countryAdapter.getItemAt(countryIndex);
   }

   private void showCountryPicker()
   {
      // A new picker is built on each call and replaces the stored reference; it shares
      // countryAdapter, so countries that are already loaded appear in it.
      countrySelectionFragment = new CountrySelectFragment();
      countrySelectionFragment.setCountryAdapter(countryAdapter);
      countrySelectionFragment.setCountryListener(country -> setCountry(country));
      loginActivity.swapFragment(countrySelectionFragment, "country_selection");
   }

   private void showLanguagePicker()
   {
      LanguageSelectFragment languageSelectFragment = new LanguageSelectFragment();
      languageSelectFragment.setLanguage(language);
      // setLanguage only stores the code; the visible label is refreshed in onHiddenChanged.
      languageSelectFragment.setLanguageListener(language -> setLanguage(language));
      loginActivity.swapFragment(languageSelectFragment, "language_selection");
   }

   private void showTimezonePicker()
   {
      TimeZoneFragment timeZoneFragment = new TimeZoneFragment();
      timeZoneFragment.setAdapter(timezoneAdapter);
      // The picker reports a display name; the matching id is resolved in buildSignUpParams.
      timeZoneFragment.setCallback(zone -> setTimezone(zone));
      loginActivity.swapFragment(timeZoneFragment, "timezone_selection");
   }

   private void showHelp()
   {
      HelpNavigator.openLicenseAndTerms(loginActivity);
   }


   private void onTimezoneClick(View v)
   {
      showTimezonePicker();
   }

   private void setTimezone(String timezone)
   {
      timezoneEditText.setText(timezone);
   }

   private void onCountryClick(View v)
   {
      showCountryPicker();
   }

   private void setLanguage(String language)
   {
      this.language = language;
   }

   private void onLanguageClick(View v)
   {
      showLanguagePicker();
   }

   private void setCountry(String country)
   {
      // Choosing the GDPR placeholder hint while in a GDPR region keeps the fields hidden, and any
      // other choice shows them. Menu visibility is then set a second time, after consentRequired
      // is recomputed for the new country, so the submit item is hidden whenever consent applies.
      // Example: GDPR region with an EEA country gives visible fields, consentRequired true, a
      // hidden menu and optional-name hints.
      countryEditText.setText(country);

      boolean setupForm = true;
      if (GdprConsentHelper.isGdprRegion() &&
          country.equalsIgnoreCase(getString(R.string.gdpr_signup_choose_country_hint)))
      {
         setupForm = false;
      }

      signUpFieldsContainer.setVisibility(setupForm ? View.VISIBLE : View.GONE);
      setMenuVisibility(setupForm && !consentRequired);

      Country selectedCountry = selectedCountry();
      consentRequired = GdprConsentHelper.isGdprRegion() &&
                        selectedCountry.isEeaCountry();

      gdprConsentHelper.setConsentMode(consentRequired);
      setMenuVisibility(setupForm && !consentRequired);
      updateHints();
   }

   private void updateHints()
   {
      // The asterisk marks a required field. Email and both passwords are always marked; names and
      // zip show the optional label under consent, which matches the checks skipped in
      // validateName and validateZip.
      emailLayout.setHint(getText(R.string.Username) + "*");
      passwordLayout.setHint(getText(R.string.CreatePassword) + "*");
      confirmPasswordLayout.setHint(getText(R.string.VerifyPassword) + "*");

      if (consentRequired)
      {
         firstNameLayout.setHint(getText(R.string.FirstName) + "\t" + getString(R.string.gdpr_optional_fields));
         lastNameLayout.setHint(getText(R.string.LastName) +"\t" + getString(R.string.gdpr_optional_fields));
         zipLayout.setHint(getText(R.string.Zip) +"\t" + getString(R.string.gdpr_optional_fields));
      }
      else
      {
         firstNameLayout.setHint(getText(R.string.FirstName) + "*");
         lastNameLayout.setHint(getText(R.string.LastName) + "*");
         zipLayout.setHint(getText(R.string.Zip) + "*");
      }
   }

   private void onAcceptClick( View v )
   {
      updateAcceptButton();
   }

   private void loadData()
   {
      // The picker opens before the loads start, so countrySelectionFragment exists when the
      // country list arrives.
      showCountryPicker();
      loadCountries();
      loadTimezones();
   }

   /**
    * countryAdapter and timezoneAdapter are created in onCreate and must already exist here. The
    * sign-up fields stay hidden until a country is chosen, and loadData opens the country picker
    * immediately.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View view = inflater.inflate(R.layout.account_signup, container, false );
      // requireNonNull throws if the activity has no action bar; the next line depends on this
      // check.
      Objects.requireNonNull(loginActivity.getSupportActionBar()).show();
      loginActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      loginActivity.setTitle(loginActivity.getString(R.string.SignUp));

      //fill in invitation email and invitation id if present
      if (getArguments() != null)
      {
         // Without arguments both values stay null, so no link token is sent, and the callback's
         // isEmpty check handles the null email.
         invitationId = getArguments().getString("invitationId");
         prefilledEmail = getArguments().getString("email");
      }

      firstNameEditText          = (EditText) view.findViewById(R.id.fragment_account_create_firstname_edittext);
      lastNameEditText           = (EditText) view.findViewById(R.id.fragment_account_create_lastname_edittext);
      passwordEditText           = (EditText) view.findViewById(R.id.fragment_account_create_password_edittext);
      confirmPasswordEditText    = (EditText) view.findViewById(R.id.fragment_account_create_confirm_password_edittext);
      emailEditText              = (EditText) view.findViewById(R.id.fragment_account_create_email_edittext);
      zipEditText                = (EditText) view.findViewById(R.id.fragment_account_create_zip_edittext);

      TextView licenseAgreementTextBox = (TextView) view.findViewById(R.id.tvLicenseAgreementTermsOfUse);
      signUpFieldsContainer = (ViewGroup) view.findViewById(R.id.container_signup_fields);
      firstNameLayout = (TextInputLayout) view.findViewById(R.id.input_layout_account_create_firstname);
      lastNameLayout = (TextInputLayout) view.findViewById(R.id.input_layout_account_create_lastname);
      passwordLayout = (TextInputLayout) view.findViewById(R.id.input_layout_account_create_password);
      confirmPasswordLayout = (TextInputLayout) view.findViewById(R.id.input_layout_account_create_confirm_password);
      emailLayout = (TextInputLayout) view.findViewById(R.id.input_layout_account_create_email);
      zipLayout = (TextInputLayout) view.findViewById(R.id.input_layout_account_create_zip);

      final ScrollView scrollview = (ScrollView) view.findViewById(R.id.scrollview_account_create);
      final LinearLayout passwordGuide = (LinearLayout) view.findViewById( R.id.fragment_account_create_passwordguide );
      // The guide is wired to the password field and the scroll view; the instance itself is not
      // kept.
      new PasswordGuide( getContext(), passwordGuide, scrollview, passwordEditText );

      acceptButton = (RoundedButton) view.findViewById( R.id.button_accept_signup );
      acceptButton.setRounded(true);
      acceptButton.setOnClickListener(this::onAcceptClick);

      LinearLayout privacyContainer = (LinearLayout) view.findViewById( R.id.layoutPrivacyContainer );
      LinearLayout gdprContainer = (LinearLayout) view.findViewById(R.id.layout_gdpr_view);
      // The helper's consent state is read in submitSignUp, and its mode is switched by
      // setCountry.
      gdprConsentHelper = new GdprConsentHelper(loginActivity, gdprContainer, privacyContainer);
      gdprConsentHelper.configureForPath(1);
      String[] gdprBulletItems = getResources().getStringArray(R.array.gdpr_consent_info_bullet_list);
      gdprConsentHelper.addBulletItems(view, inflater, gdprBulletItems);


      passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
      confirmPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());

      String licenseText = getString(R.string.LicenseAgreementAndroid);
      view.findViewById(R.id.tvTermsPretext).setVisibility(View.VISIBLE);
      licenseAgreementTextBox.setVisibility(View.VISIBLE);
      licenseAgreementTextBox.setText(licenseText);

      LinkSpan.makeClickable(licenseAgreementTextBox, licenseText, R.color.brand_accent, () -> this.showHelp());

      if (AppConfig.BuildFlags.isLanguageSelectionHidden())
      {
         view.findViewById(R.id.account_language_container).setVisibility(View.GONE);
      }
      languageTextView = (TextView) view.findViewById(R.id.account_language);
      // language is already set here because onCreate runs before onCreateView.
      languageTextView.setText(AppUtils.getLanguageStringRes(language));
      languageTextView.setOnClickListener(this::onLanguageClick);

      countryEditText = (EditText) view.findViewById(R.id.account_country);
      // Both adapters were created in onCreate.
      countryAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
      countryEditText.setOnClickListener(this::onCountryClick);

      timezoneEditText = (EditText) view.findViewById(R.id.account_timezone);
      timezoneAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
      timezoneEditText.setOnClickListener(this::onTimezoneClick);

      // The fields and the submit menu stay hidden until setCountry runs.
      signUpFieldsContainer.setVisibility(View.GONE);
      setMenuVisibility(false);

      updateHints();
      // Loading starts only after every view is bound, because its callbacks write to
      // timezoneEditText and the country picker.
      loadData();

      // Required so that onPrepareOptionsMenu is called and the submit item appears.
      setHasOptionsMenu(true);
      return view;
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // The cast throws ClassCastException unless getActivity() returns a LoginActivity.
      loginActivity = (LoginActivity) getActivity();

      HashMap<String, String> timezoneList = new HashMap<>();
      countries = new ArrayList<>();

      timezoneAdapter = new MapEntryAdapter(getActivity(), android.R.layout.simple_list_item_1,
                                            timezoneList, true);
      countryAdapter = new DeviceSearchAdapter(getActivity(), android.R.layout.simple_list_item_1, countries);

      language = AppUtils.getLanguageCode();
      accountService = new AccountServiceImpl(AppServices.getServerConfig().getApiClient());
   }

   @Override
   public void onPrepareOptionsMenu(Menu menu)
   {
      super.onPrepareOptionsMenu(menu);
      // The menu is cleared before inflating so repeated prepares don't duplicate the submit item;
      // it is stored so signUpCallback can re-enable that item.
      menu.clear();
      loginActivity.getMenuInflater().inflate(R.menu.menu_submit, menu);
      this.menu = menu;

   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      switch (item.getItemId())
      {
         case R.id.submit:
            // Follows the same pattern as updateAcceptButton: the item stays disabled only when a
            // request was sent.
            item.setEnabled(false);

            boolean submitted = submitSignUp();
            if (!submitted)
            {
               item.setEnabled(true);
            }
            break;
         default:
            return super.onOptionsItemSelected(item);
      }
      return true;
   }

   @Override
   public void onHiddenChanged(boolean hidden)
   {
      super.onHiddenChanged(hidden);

      // When the fragment becomes visible again, the title is reset and the language label
      // refreshed, since setLanguage only stores the code.
      if (hidden == false)
      {
         loginActivity.setTitle(loginActivity.getString(R.string.SignUp));

         languageTextView.setText(AppUtils.getLanguageStringRes(language));
      }
   }
}
