package com.veldetro.myq.features.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldetro.api.HttpRequest;
import com.veldetro.api.client.UserApi;
import com.veldetro.account.device.AccountController;
import com.veldetro.account.device.LoginManager;
import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.android.liftmaster.myq.AppPreferences;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.FeatureFlags;
import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.logging.AppLogger;
import com.veldetro.logging.EncryptionHelper;
import com.veldetro.myq.base.BaseFragment;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.dialog.EulaDialog;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.analytics.AnalyticsTimer;
import com.veldetro.myq.features.analytics.AppAnalytics;
import com.veldetro.myq.features.analytics.GoogleAnalyticsTracker;
import com.veldetro.myq.features.fingerprint.FingerprintHelper;
import com.veldetro.myq.features.firebase.firestore.outage.MyQOutageFeature;
import com.veldetro.myq.features.startup.SignUpRedirectActivity;
import com.veldetro.myq.network.DialogHelper;
import com.veldetro.myq.network.MessageHelper;
import com.veldetro.myq.network.NetworkHelper;

import java.util.Date;

public class LoginFragment extends BaseFragment implements View.OnClickListener,
        AccountController.AccountListener, LoginManager.LoginListener,
        UserApi.StatusCallback,
        ViewUtils.KeyboardListener {

    /**
     * The stored account preferences used during the login process.
     */
    private AppPreferences account;

    /**
     * The account controller.
     */
    private AccountController accountController;

    /**
     * Form for entering login credentials.
     */
    private ViewGroup loginForm;

    /**
     * Form for entering login passcode.
     */
    private ViewGroup passcodeForm;

    /**
     * Form for fingerprint login.
     */
    private ViewGroup fingerprintForm;

    /**
     * Username entry field.
     */
    private EditText usernameField;

    /**
     * Password entry field.
     */
    private EditText passwordField;

    /**
     * Login button.
     */
    private Button loginButton;

    /**
     * Dialog messaging helper object.
     */
    private MessageHelper alertHelper;

    /**
     * Button to launch new sign-up process.
     */
    private TextView signUpText;

    /**
     * Button to reset password.
     */
    private TextView forgotPasswordText;

    /**
     * Number of incorrect pin entry attempts.
     */
    private int pinAttempts = 0;

    /**
     * Set when the email/password form is shown; the remember-me
     * choice is only saved after a login from that form.
     */
    private boolean loginInProgress = false;

    /**
     * Set when the login UI is reset; a login result that
     * arrives afterwards is ignored.
     */
    private boolean loginPending = false;

    /**
     * @see #setLoginMode(int)
     */
    private int loginMode = 1;

    /**
     * Remember login checkbox.
     */
    private CheckBox rememberMeCheckBox;

    /**
     * Passcode login helper.
     */
    private PasscodeHelper pinLogin;

    /**
     * Saved username. If a successful login uses a different
     * username, the old user data is cleared.
     */
    private String previousUsername;

    /**
     * Flag that triggers session reset when synchronizing
     * account data after login.
     */
    private boolean accountChanged = false;

    /**
     * Text view section reserved for greeting.
     */
    private TextView greetingText;

    /**
     * Greeting text.
     */
    private String greeting;

    /**
     * Text view for copyrights on login screen.
     */
    private TextView copyRightsText;

    /**
     * Container for alternate login options.
     */
    private View alternateLoginLayout;

    /**
     * Container for alternate login text.
     */
    private TextView alternateLoginText;

    /**
     * Text view to display server type on login screen.
     */
    private TextView serverText;

    /**
     * Text view to display the feature set being used.
     */
    private TextView featureModeText;

    /**
     * Names of dev environments
     */
    private String[] environmentNames;

    /**
     * Names of feature sets.
     */
    private String[] featureNames;

    /**
     * The index to the currently selected feature set.
     */
    private int selectedFeatureIndex = 0;

    /**
     * Container for messaging about service outage.
     */
    private CardView outageCard;

    /**
     * Fingerprint image.
     */
    private ImageView fingerprintIcon;
    /**
     * Status for fingerprint login.
     */
    private TextView fingerprintStatus;

    /**
     * helper class for integrating fingerprint login.
     */
    private FingerprintHelper fingerprintHelper;

    /**
     * Analytics logger for tracking how users access the
     * login screen.
     */
    private AppAnalytics loginAnalytics;

    /**
     * reference to the parent activity
     */
    private LoginActivity activity;

    /**
     * list listener to update the selection on changed
     * in the UI
     */
    private final View.OnClickListener featureClickListener = new View.OnClickListener() {
        private void onFeatureSelected(DialogInterface dialogInterface, int buttonId) {
            selectedFeatureIndex = buttonId;
            FeatureFlags.getInstance().selectFeatureSet(selectedFeatureIndex);
            accountChanged = true;
            AppServices.getServerConfig().reinitialize();
            account.save();
            featureModeText.setText(featureNames[selectedFeatureIndex]);
        }

        @Override
        public void onClick(View view) {
            activity.getDialogHelper().showChoiceDialog(
                    getString(R.string.Features),
                    featureNames,
                    selectedFeatureIndex,
                    getString(R.string.OK),
                    null,
                    this::onFeatureSelected,
                    null, null);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        setToolbarShown(false);

        loginAnalytics = AppAnalytics.obtain(activity);
        loginAnalytics.logScreenView(activity, AnalyticsEvents.ScreenName.SIGN_IN);

        loginForm = (ViewGroup) view.findViewById(R.id.layout_login_form);

        passcodeForm = (ViewGroup) view.findViewById(R.id.passcode_form);
        passcodeForm.setVisibility(View.GONE);

        fingerprintForm = (ViewGroup) view.findViewById(R.id.layout_fingerform);

        usernameField = (EditText) view.findViewById(R.id.username);

        passwordField = (EditText) view.findViewById(R.id.password);

        rememberMeCheckBox = (CheckBox) view.findViewById(R.id.login_remember_checkbox);

        loginButton = ViewUtils.setupButton(view, R.id.login_button, 0, this);

        forgotPasswordText = (TextView) view.findViewById(R.id.login_forgot_password_button);
        forgotPasswordText.setOnClickListener(this);

        copyRightsText = (TextView) view.findViewById(R.id.copy_rights);

        usernameField.setEnabled(true);
        passwordField.setTransformationMethod(new PasswordTransformationMethod());

        signUpText = (TextView) view.findViewById(R.id.login_dont_have_account_text_view);
        signUpText.setOnClickListener(this);

        if (EncryptionHelper.isRootedIf(activity, FeatureFlags.getInstance().isRootLockEnabled())) {
            rememberMeCheckBox.setChecked(false);
            rememberMeCheckBox.setTextColor(getResources().getColor(R.color.off_white));
            rememberMeCheckBox.setOnCheckedChangeListener(this::onRememberMeChecked);
        }

        pinLogin = new PasscodeHelper();
        pinLogin.init(getActivity(), view, pinLoginCallback);
        pinLogin.setHeaderText(getString(R.string.PinLogin));

        ViewUtils.addKeyboardListener(view, this);

        greetingText = (TextView) view.findViewById(R.id.text_login_greeting);
        if (greeting != null) {
            greetingText.setText(greeting);
        }

        serverText = (TextView) view.findViewById(R.id.text_login_server);
        featureModeText = (TextView) view.findViewById(R.id.text_login_feature_mode);

        fingerprintIcon = (ImageView) view.findViewById(R.id.fingerprint_icon);
        fingerprintStatus = (TextView) view.findViewById(R.id.fingerprint_status);
        fingerprintHelper = new FingerprintHelper();

        alternateLoginLayout = view.findViewById(R.id.layout_login_alternate);

        alternateLoginText = (TextView) view.findViewById(R.id.text_login_alternate);

        outageCard = (CardView) view.findViewById(R.id.view_outagemessage);

        if (AppConfig.BuildFlags.isBrandedBuild()) {
            applyBrandingTheme(view);

        }
        return view;
    }

    /**
     * Applies the branded background and logo to the login view.
     *
     * @param view view
     */
    private void applyBrandingTheme(View view) {
        ViewGroup loginLayout = (ViewGroup) view.findViewById(R.id.layout_login);
        ImageView brandView = (ImageView) view.findViewById(R.id.image_login_brand);

        brandView.setVisibility(View.VISIBLE);
        loginLayout.setBackgroundResource(R.drawable.splash_background);
        brandView.setImageResource(R.drawable.login_veldetro_brand);

        view.findViewById(R.id.image_login_myq_logo).setVisibility(View.GONE);
    }

    @Override
    public void onKeyboardShown() {
        copyRightsText.setVisibility(View.GONE);
    }

    @Override
    public void onKeyboardHidden() {
        copyRightsText.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id >= 1 && id <= environmentNames.length) {
            String env = environmentNames[id - 1];
            int pos = env.indexOf(':', 0);
            if (pos != -1) {
                String value = environmentNames[id - 1].substring(pos + 1).trim();
                serverText.setText(value);
                AppConfig.BuildFlags.setEnvironment(value);
                AppServices.getPreferences().setBaseUrl(value);
                AppServices.getPreferences().save();
                AppServices.getServerConfig().reinitialize();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        accountController = new AccountController();
        alertHelper = new MessageHelper(getActivity());
        account = AppServices.getPreferences();
        activity = (LoginActivity) getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (AppServices.getPreferences().hasFingerprintLogin() &&
                AppServices.getPreferences().isLoginEnabled()) {
            fingerprintHelper.startListening();
        }

    }

    @Override
    public void onStop() {
        fingerprintHelper.stopListening();
        super.onStop();
    }

    @Override
    public void onFailure(String title, String error) {
        DialogHelper.getInstance().showMessage(getActivity(), error);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            setToolbarShown(false);
        }
    }

    /**
     * Defaults the username field to the specified value.
     *
     * @param username username.
     */
    public void setUsername(String username) {
        usernameField.setText(username);
    }

    /**
     * Sets the greeting/message that will be displayed above login controls.
     *
     * @param greeting greeting text.
     */
    public void setGreeting(String greeting) {
        this.greeting = greeting;
        if (greetingText != null) {
            greetingText.setText(this.greeting);
        }
    }

    /**
     * Sets the login mode, which determines what views
     * will be active and which credentials will be required.
     *
     * @param loginMode login mode; 1 is email/password.
     */
    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    /**
     * Test whether the form is in password mode.
     *
     * @return <code>true</code> if in password login mode.
     */
    private boolean isPasswordMode() {
        return loginMode == 1 &&
                !account.isLoginLaunch();
    }

    /**
     * Shows the email/password form, filling in the saved
     * credentials where appropriate.
     */
    private void refreshLoginView(boolean resetVisibility) {
        loginInProgress = true;

        account.load();

        String username = account.getUsername();
        String password = account.getPassword();

        previousUsername = username;

        // clear the entry fields
        if (resetVisibility) {
            passwordField.setText("");
            usernameField.setText("");
        }

        if (!account.isLoginEnabled() || isPasswordMode()) {
            // If password logins aren't enabled or the form is in
            // password mode, default the text values.
            if (usernameField.getText().toString().isEmpty() && !TextUtils.isEmpty(username)) {
                usernameField.setText(username);
            }

            if (passwordField.getText().toString().isEmpty() && !TextUtils.isEmpty(password)) {
                passwordField.setText(password);
            }

        }

        if ((account.isLoginAccount() || account.isLoginDoor()) &&
                loginMode != 1 &&
                username != null) {
            // Lock the username field to the saved username.
            usernameField.setText(username);
            usernameField.setEnabled(false);
        }

        loginForm.setVisibility(View.VISIBLE);
        passcodeForm.setVisibility(View.GONE);
        fingerprintForm.setVisibility(View.GONE);

        loginButton.setEnabled(true);

        alternateLoginLayout.setVisibility(View.GONE);

        if (!AppConfig.BuildFlags.isEnvironmentPickerEnabled() || !account.isShowEnvironmentPicker()) {
            setServerVisible(false);
        } else {
            // load environments and features
            initFeatureSelector();
            setServerVisible(true);
        }

        if (account.isLoginEnabled()) {
            if (account.hasFingerprintLogin()) {
                fingerprintHelper.startListening();
                setLoginOption(3);
            } else if (account.hasPasscodeLogin()) {
                setLoginOption(2);
            } else {
                return;
            }

            rememberMeCheckBox.setChecked(!account.isLoginLaunch());
        }
    }

    /**
     * Check for outage messages when the outage feature flag is set.
     */
    private void checkOutageFeature() {
        if (MyQOutageFeature.hasMyQFeatureFlag()) {
            fetchOutageMessage();
        }
    }

    /**
     * Initiate the task to fetch outage messages.
     */
    private void fetchOutageMessage() {
        MyQOutageFeature myQOutageFeature = new MyQOutageFeature(getActivity(), outageCard);
        myQOutageFeature.execute();
    }

    /**
     * Updates the view to provide access to fingerprint login, if available.
     */
    private void showFingerprintLogin() {
        if (account.hasFingerprintLogin() && account.isLoginEnabled() &&
                AppServices.getFingerprintHelper().isReady())     {
            fingerprintForm.setVisibility(View.VISIBLE);
            loginForm.setVisibility(View.GONE);
            setLoginOption(1);

            fingerprintHelper.prepare(fingerprintIcon, fingerprintStatus,
                    this::onFingerprintSuccess);
            fingerprintHelper.startListening();
            activity.hideKeyboard();
        } else {
            account.setFingerprintEnabled(false);
            fingerprintForm.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the server label and the feature set selector.
     */
    private void initFeatureSelector() {

        serverText.setText(AppConfig.BuildFlags.getServerName());

        styleServerText(serverText);
        registerForContextMenu(serverText);

        environmentNames = getResources().getStringArray(R.array.Build_Environments);

        // load features
        featureNames = getResources().getStringArray(R.array.App_Features);


        featureModeText.setOnClickListener(featureClickListener);

        selectedFeatureIndex = FeatureFlags.getInstance().currentFeatureSetIndex();

        featureModeText.setVisibility(View.VISIBLE);
        featureModeText.setText(featureNames[selectedFeatureIndex]);
    }

    /**
     * Updates the view to provide access to passcode login.
     */
    private void showPasscodeLogin() {
        loginInProgress = false;
        loginForm.setVisibility(View.GONE);
        passcodeForm.setVisibility(View.VISIBLE);
        pinAttempts = 0;

        previousUsername = account.getUsername();
        pinLogin.clearDigits();
        pinLogin.armAutoAdvance();

        setLoginOption(1);
    }

    /**
     * Reset the passcode login form and switch back to the
     * primary login.
     */
    private void resetAfterPinLockout() {
        ViewUtils.hideKeyboard(getActivity(), getView());
        refreshLoginView(true);
    }

    /**
     * Updates the user interface to display the login controls.
     */
    private void resetLoginUi() {
        fingerprintHelper.stopListening();
        alertHelper.dismissAll();
        loginPending = true;

        loginButton.setEnabled(true);
    }
    /*   =============== Callbacks ===============    */

    private final Runnable pinLoginCallback = new Runnable() {
        @Override
        public void run() {
            if (pinLogin.getPasscode().equals(AppServices.getPreferences().getPasscode())) {
                startLogin(AppServices.getPreferences().getUsername(),
                        AppServices.getPreferences().getPassword());
            } else {
                pinAttempts++;

                // after four wrong passcodes, fall back to the password form
                if (pinAttempts == 4) {
                    resetAfterPinLockout();
                } else {
                    pinLogin.showErrorAndReset(getString(R.string.InvalidPin));
                }
            }
        }
    };

    @Override
    public void onSuccess(String email) {
        LoginActivity activity = (LoginActivity) getActivity();

        if (activity != null) {
            activity.getDialogHelper().showAlert(
                    R.string.ResetPasswordDoneAlertTitle,
                    R.string.ResetPasswordDoneAlertMessage,
                    R.string.OK, LoginFragment::dismissDialog, email);
        }

    }

    @Override
    public void onLoginComplete(HttpRequest.ApiResponse response, String username, String password) {
        if (!loginPending && getActivity() != null) {
            if (response.isSuccess()) {
                Date nowdate = new Date();
                AppServices.getPreferences().setLastActive(nowdate.getTime());

                // clear the cached user data if the username differs from the saved one
                if (previousUsername == null || !previousUsername.equalsIgnoreCase(username)) {
                    AppServices.getSessionManager().reset();
                    AppServices.getSessionManager().cancelRefresh();
                    AppServices.getPreferences().setDeviceView("list_view");
                    AppServices.getEventSelection().clear();
                    AppServices.getAppState().reset();
                    accountChanged = true;
                }

                //trackUserLogin
                GoogleAnalyticsTracker.getInstance().trackUserLogin();

                // SAVE CREDENTIALS
                AppServices.getPreferences().setKeyUsername(username);
                AppServices.getPreferences().setPassword(password);

                if (loginInProgress) {
                    if (rememberMeCheckBox.isChecked()) {
                        AppServices.getPreferences().setRememberLogin(true);
                        loginAnalytics.logSignInEvent(AnalyticsEvents.FlowEvent.REMEMBER_ME);

                    } else {
                        AppServices.getPreferences().setRememberLogin(false);
                    }

                    loginAnalytics.logSignInEvent(AnalyticsEvents.FlowEvent.SIGN_IN_COMPLETE);
                    AppServices.getPreferences().setLoginFlag(0, !rememberMeCheckBox.isChecked());
                }

                // SIGN IN
                accountController.setListener(this);
            } else {
                AppLogger.error(this, "login failed ...");

                resetLoginUi();

                String returnMsg = response.getErrorMessage();
                String returnCode = response.getReturnCode();

                refreshLoginView(false);

                if(response.isGenericError() || response.isServerError()){
                    fetchOutageMessage();
                }

                // a 204 return code means the user has not been activated yet
                if (returnCode.contains("204")) {
                    activity.getDialogHelper()
                            .showCustomDialog(
                                    R.string.User_Not_Activated,
                                    R.string.User_Not_Activated_Msg,
                                    R.string.No, R.string.Yes,
                                    LoginFragment::onResendActivationDeclined,
                                    this::onResendActivationConfirmed);
                } else
                    DialogHelper.getInstance().showMessage(getActivity(), returnMsg);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (AppServices.getPreferences().isLoginEnabled() && !isPasswordMode()) {
            if (AppServices.getPreferences().hasPasscodeLogin()) {
                AppLogger.log(AppLogger.LogLevel.VERBOSE, this, "Showing passcode form.");
                showPasscodeLogin();
            } else {
                AppLogger.log(AppLogger.LogLevel.VERBOSE, this, "Showing login form.");
                refreshLoginView(false);

                showFingerprintLogin();
            }
        } else {
            refreshLoginView(false);
        }
        outageCard.setVisibility(View.GONE);
        checkOutageFeature();
    }

    @Override
    public void onAccountComplete(boolean success, boolean updated, String message) {
        alertHelper.dismissAll();

        if (getActivity() != null) {
            ViewUtils.hideKeyboard(getActivity(), getView());

            if (success) {
                AppServices.getPreferences().save();
                try {
                    if (getActivity() instanceof LoginActivity) {
                        ((LoginActivity) getActivity()).finishLogin(accountChanged);
                    }
                } catch (NumberFormatException e) {
                    AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
                }
            } else {
                alertHelper.showMessage(message);
                loginButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == loginButton) {
            // VALIDATE FIELDS
            String username = usernameField.getText().toString().trim();
            String password = passwordField.getText().toString();
            String message = null;

            if (username.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(username).matches()) {
                message = getString(R.string.invalid_email_message);
            } else if (password.isEmpty()) {
                message = getString(R.string.NoPassword);
            }

            if (message != null) {
                DialogHelper.getInstance().showMessage(getActivity(), message);
                return;
            }

            loginButton.setEnabled(false);

            startLogin(username, password);
        } else if (view == signUpText) {
            if (AppConfig.BuildFlags.isBrandedBuild()) {
                showSignUpDialog();
            } else if (AppConfig.BuildFlags.isInAppSignUpEnabled() ||
                    AppConfig.BuildFlags.isSignUpRedirectEnabled()) {
                openSignUpRedirect();
            } else {
                ((LoginActivity) getActivity()).showCreateAccount(false);
            }
        } else if (view == forgotPasswordText) {
            showForgotPasswordDialog();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.select_environment);

        // item ids start at 1 and follow the order of the environment names
        int itemId = 1;
        for (String environmentName : environmentNames) {
            menu.add(0, itemId, itemId, environmentName);
            itemId++;
        }
    }

    /* =========HELPER METHODS=======*/

    /**
     * Starts and authenticates the login by username and password.
     * <p>
     * Upon completion, the onLoginComplete method will be called.
     * </p>
     *
     * @param username username.
     * @param password password.
     */
    private void startLogin(String username, String password) {
        if (AppServices.getLoginManager().isLoggedIn()) {
            // Already logged in; just finish login
            accountController.setListener(this);
        } else if (NetworkHelper.getInstance().ensureNetworkConnected(getActivity(), true)) {
            loginPending = false;

            activity.hideKeyboard();

            /**
             * Cancelling the spinner resets the login UI.
             */
            alertHelper.showSpinner(this::resetLoginUi);

            // Always clear the application config cache first.
            AppServices.getServerConfig().clearSession();
            LoginManager login = new LoginManager();
            login.beginLogin(username, password, this);
        } else {
            loginButton.setEnabled(true);
            fingerprintHelper.stopListening();
        }
    }

    /**
     * Resending the activation email was declined.
     */
    private static void onResendActivationDeclined(DialogInterface d, int which) {
        GoogleAnalyticsTracker.getInstance().trackEvent("decline_resend_activation_email", null);
    }

    /**
     * Confirmation for resending an activation e-mail was
     * confirmed. Notify the user of the status.
     */
    private void onResendActivationConfirmed(DialogInterface d, int which) {
        GoogleAnalyticsTracker.getInstance().trackEvent("resend_activation_email", null);
        resendActivationEmail();
    }

    /**
     * Calls the API to resend the activation email.
     */
    private void resendActivationEmail() {
        GoogleAnalyticsTracker.getInstance().trackEvent("resend_activation_email", "resend_activation_email_yes");
        String email = usernameField.getText().toString();
        AppServices.getServerConfig().getAccountApi().resendEmailConfirmation(email, response ->
                onResendActivationResult(response));
    }

    /**
     * Shows result of the resend activation email API.
     *
     * @param response API response.
     */
    private void onResendActivationResult(HttpRequest.ApiResponse response) {
        int titleId;
        int messageId;

        if (response.isSuccess()) {
            AnalyticsTimer.logOutcome(true,
                    AnalyticsTimer.Outcome.SUCCESS, AnalyticsTimer.EventType.RESENDING_ACTIVATION_EMAIL);
            titleId = R.string.Activation_Email_Sent;
            messageId = R.string.Activation_Email_Sent_Msg;
        } else {
            AnalyticsTimer.logOutcomeWithDetail(true, AnalyticsTimer.Outcome.FAILURE,
                    AnalyticsTimer.EventType.RESENDING_ACTIVATION_EMAIL, response.toString());
            titleId = R.string.Activation_Email_Not_Sent;
            messageId = R.string.Activation_Email_Not_Sent_Msg;
        }

        activity.getDialogHelper().showAlert(titleId, messageId, R.string.OK, null);
    }

    /**
     * Opens the sign-up redirect activity.
     */
    private void openSignUpRedirect() {
        Intent intent = new Intent(getActivity(), SignUpRedirectActivity.class);
        startActivity(intent);
    }

    /**
     * Show user confirmation dialog and redirect to sign-up process.
     */
    private void showSignUpDialog() {
        final EulaDialog eulaDialog = EulaDialog.newInstance(activity,
                R.string.eula_dialog_title,
                R.string.terms_eula, new EulaDialog.EulaListener() {
                    @Override
                    public void onAgree() {
                        activity.showCreateAccount(false);
                    }

                    @Override
                    public void onDisagree() {
                        activity.showLogin(false);
                    }
                });

        EulaDialog termsDialog = EulaDialog.newInstance(activity,
                R.string.terms_dialog_title,
                R.string.terms_of_Service, new EulaDialog.EulaListener() {
                    @Override
                    public void onAgree() {
                        activity.swapFragment(eulaDialog, "fragment_account_create");
                    }

                    @Override
                    public void onDisagree() {
                        activity.showLogin(false);
                    }
                });

        activity.swapFragment(termsDialog, "fragment_account_create");
        activity.getToolbarHelper().hide();
        activity.getToolbarHelper().setTitle(activity.getString(R.string.SignUp));

    }

    /**
     * Use fingerprint credentials to log in.
     */
    private void onFingerprintSuccess() {
        startLogin(AppServices.getPreferences().getUsername(),
                AppServices.getPreferences().getPassword());
    }

    /**
     * Launch dialog for resetting the user's password.
     */
    private void showForgotPasswordDialog() {
        final EditText editText = new EditText(getActivity());
        editText.setText(usernameField.getText());
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        ((LoginActivity) getActivity()).getDialogHelper().showEditDialog(editText,
                R.string.ForgotPasswordLinkText, R.string.ResetPasswordConfirmAlertMessage,
                R.string.ResetPasswordButtonTitle, R.string.Cancel,
                (dialog, which) ->
                        onForgotPasswordConfirmed(editText, dialog, which),
                LoginFragment::dismissDialogOnCancel
        );

        loginAnalytics.logSignInEvent(AnalyticsEvents.FlowEvent.FORGOT_PASSWORD);
    }

    /**
     * Requests a password reset for the entered e-mail address.
     *
     * @param editText  text view
     * @param dialog    dialog
     * @param whichItem item
     */
    private void onForgotPasswordConfirmed(EditText editText,
                                           DialogInterface dialog, int whichItem) {
        String email = editText.getText().toString().trim();

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            DialogHelper.getInstance().showMessage(getActivity(),
                    getString(R.string.AccountEmailInvalid)
            );
        } else {
            AppServices.getServerConfig().requestPasswordReset(email, this);
        }
    }

    /**
     * Dismisses the dialog.
     */
    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Dismisses the dialog when it is cancelled.
     */
    private static void dismissDialogOnCancel(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Update the text and listener given a login mode.
     *
     * @param loginMode login mode: 1 email/password, 2 passcode, 3 fingerprint.
     */
    private void setLoginOption(int loginMode) {
        int iconId;
        View.OnClickListener listener;

        switch (loginMode) {
            case 3: {
                alternateLoginText.setText(R.string.LoginUsingFingerprint);
                listener = fingerprintClickListener;
                iconId = R.drawable.ic_fp_40px;
                break;
            }
            case 1: {
                alternateLoginText.setText(R.string.View_Email_Password);
                listener = passwordLoginClickListener;
                iconId = 0;
                break;
            }
            case 2: {
                alternateLoginText.setText(R.string.LoginUsingPasscode);
                listener = passcodeClickListener;
                iconId = 0;
                break;
            }
            default: {
                alternateLoginLayout.setVisibility(View.GONE);
                AppLogger.log(AppLogger.LogLevel.ERROR, this, "Unsupported Login Option!!");
                return;
            }
        }

        alternateLoginLayout.setVisibility(View.VISIBLE);
        alternateLoginText.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        alternateLoginLayout.setOnClickListener(listener);

        setServerVisible(false);
    }

    /**
     * Shows or hides the server label. Hiding it also hides
     * the feature set label.
     *
     * @param visible <code>true</code> shows the server label.
     */
    private void setServerVisible(boolean visible) {
        TextView target;
        int visibility;

        if (visible) {
            target = serverText;
            visibility = View.VISIBLE;
        } else {
            serverText.setVisibility(View.GONE);
            target = featureModeText;
            visibility = View.GONE;
        }

        target.setVisibility(visibility);

    }

    /**
     * Invokes password login method.
     *
     * @param view view
     */
    private void onPasswordClick(View view) {
        refreshLoginView(false);
    }

    /**
     * Invokes fingerprint login method.
     *
     * @param view view
     */
    private void onFingerprintClick(View view) {
        showFingerprintLogin();
    }

    /**
     * Invokes passcode login method.
     *
     * @param view view
     */
    private void onPasscodeClick(View view) {
        showPasscodeLogin();
    }

    /**
     * Listeners for each alternate login mode.
     */
    private final View.OnClickListener fingerprintClickListener =
            this::onFingerprintClick;
    private final View.OnClickListener passcodeClickListener =
            this::onPasscodeClick;
    private final View.OnClickListener passwordLoginClickListener =
            this::onPasswordClick;

    /**
     * Change saving credentials flag.
     *
     * @param buttonView button view.
     * @param isChecked  Checked value
     */
    private void onRememberMeChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            rememberMeCheckBox.setChecked(false);
            DialogHelper.getInstance().showMessage(getBaseActivity(),
                    getString(R.string.error_rooted_remember_me));
        }
    }
}
