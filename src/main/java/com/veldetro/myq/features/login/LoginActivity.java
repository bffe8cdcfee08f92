/*
 * Runs the sign-in flow. It picks the first screen from the launching intent, a debug-build EULA
 * check and deep link state, then ends the flow by finishing, routing or opening the home tabs.
 * The DeepLink from AppServices is shared state: showCreateAccount and processPendingLogin consume
 * it and clear it once its data has gone to a fragment or a server call. processPendingLogin runs
 * on each start and acts only when a LoginFragment is the content fragment, so pending link data
 * waits otherwise. Server calls report back through the MessageCallback methods or inner
 * listeners, which show messages and reshow the login screen on error.
 */
package com.veldetro.myq.features.login;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldetro.account.device.LoginManager;
import com.veldetro.api.HttpRequest;
import com.veldetro.api.client.UserApi;
import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.android.liftmaster.myq.AppPreferences;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.DeepLinkRouter;
import com.veldetro.android.liftmaster.myq.FeatureFlags;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.dialog.EulaDialog;
import com.veldetro.myq.device.DeepLink;
import com.veldetro.myq.device.LinkSpan;
import com.veldetro.myq.features.account.SignUpFragment;
import com.veldetro.myq.features.account.VerifyEmailFragment;
import com.veldetro.myq.features.help.HelpNavigator;
import com.veldetro.myq.network.DialogHelper;

/**
 * Hosts the login and account creation fragments.
 */
public class LoginActivity extends BaseActivity implements UserApi.MessageCallback {

    /**
     * Deep link email and confirmation code, captured before the session is cleared and sent later
     * by onLoginResult.
     */
    private String userName;
    private String password;
    /**
     * True when the activity was not opened for a specific login screen; finishLogin then opens
     * the app instead of returning a result, and back is allowed.
     */
    private boolean initialLogin;
    private DeepLink session;
    // 1 is the default login type
    private int loginType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean createAccount = false;
        setToolbarShown(false);
        session = AppServices.getDeepLink();
        // Only the two listed values change the start; any other value falls through as if no
        // fragment had been requested.
        final String requestedFragment = getIntent().getStringExtra("requested_fragment");
        if (requestedFragment != null) {
            initialLogin = false;
            switch (requestedFragment) {
                case "fragment_login":
                    String loginReason  = getIntent().getStringExtra("login_reason");
                    loginType = getIntent().getIntExtra("login_type", 1);
                    showLoginFragment(true, loginReason);
                    // Returning early keeps initialLogin false, so finishLogin hands a result back
                    // to the caller instead of relaunching.
                    return;
                case "fragment_account_create":
                    createAccount = true;
                    break;
            }
        }
        // Reached for account creation, for unknown values or with no extra, and each of these
        // counts as an initial login.
        initialLogin = true;
        // The EULA and terms screens come first only in debug builds, and only until the user has
        // agreed to both.
        if (AppConfig.BuildFlags.isDebug() && !AppServices.getPreferences().isEulaShown()) {
            showTermsDialogs();
        } else if (createAccount) {
            showCreateAccount(true);
        } else {
            showLogin(initialLogin);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new extras; onCreate does
        // not run again for it.
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so deep link data that arrives while the activity is stopped is
        // handled when it returns.
        processPendingLogin();
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard();
    }

    /**
     * Shows the login fragment
     *
     * @param asContent true to show the fragment as content, instead of pushing it.
     */
    public void showLogin(boolean asContent) {
        showLoginFragment(asContent, null);
    }

    /**
     * Shows the create new account fragment
     *
     * @param asContent true to show the fragment as content, instead of pushing it.
     */
    public void showCreateAccount(boolean asContent) {
        Bundle args = new Bundle();
        // Invitation data goes to the sign-up screen once, then the session is cleared so
        // processPendingLogin does not act on it too.
        if (session.hasInvitation()) {
            args.putString("invitationId", session.getInvitationId());
            args.putString("email", session.getEmail());
            session.clear();
        }

        SignUpFragment signUpFragment = new SignUpFragment();
        signUpFragment.setArguments(args);
        if (asContent) {
            setContentFragment(signUpFragment, "fragment_account_create");
        } else {
            pushFragment(signUpFragment, "fragment_account_create");
        }
    }

    /**
     * To be called when the user needs to verify his email.
     */
    public void isGpsDisabled() {
        // Pushes the email check on top of the current screen under its tag.
        pushFragment(new VerifyEmailFragment(), "verify_email");
    }

    @Override
    public void onSuccess(final String email) {
        // Called through confirmEmailChange; the confirmed address becomes the stored username.
        AppServices.getPreferences().setKeyUsername(email);
        this.getDialogHelper().showToast(this,
                getString(R.string.ChangeEmail_Successful) + "  " + email, 1);
    }

    @Override
    public void onError(final String serverMessage, final String friendly) {
        DialogHelper.getInstance().showMessage(this, friendly);
        // showLoginFragment pushes instead of replacing when a content fragment already exists.
        showLogin(true);
    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Called to finish the login process.
     *
     * @param requestRelaunch true to relaunch the app even when this is not the initial login
     */
    public void finishLogin(final boolean requestRelaunch) {
        AppLogger.log(AppLogger.LogLevel.VERBOSE, this, "Is initial login: " + initialLogin);
        hideKeyboard();
        getDialogHelper().dismissAll();
        // The deactivation notice has priority over every other ending and keeps the activity
        // open, because the dialog cannot be cancelled.
        if (FeatureFlags.getInstance().isFinalDeactivationNoticeEnabled()) {
            showDeactivationNotice();
        } else if (initialLogin || requestRelaunch) {
            if (!session.isPartnerLink()) {
                finish();
                AppServices.getApplication().openHomeTabs();
            } else {
                // Partner links go to the router with the session before finishing, instead of to
                // the home tabs.
                DeepLinkRouter.getInstance().route(session);
                finish();
            }
        } else {
            // A caller that asked for a specific login screen gets RESULT_OK back.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed on a non-initial login of the default type, unless the country
        // selection screen is shown.
        if (getContentTag().equals("country_selection")) {
            super.onBackPressed();
        } else if (initialLogin || !isDefaultLoginType()) {
            super.onBackPressed();
        }
    }

    private void showLoginFragment(boolean asContent, String greeting) {
        LoginFragment f = new LoginFragment();
        f.setGreeting(greeting);
        f.setLoginMode(loginType);
        // The fragment becomes content only when none is set yet; otherwise it is pushed, so the
        // existing screen stays beneath it.
        if (asContent && getContentFragment() == null) {
            setContentFragment(f, "fragment_login");
        } else {
            pushFragment(f, "fragment_login");
        }
    }

    private void submitCredentials(String email, String newPassword) {
        // This activity is the MessageCallback, so the outcome arrives in onSuccess or onError.
        AppServices.getServerConfig().confirmEmailChange(email, newPassword, this);
        hideKeyboard();
    }

    private void registerAccount(String email, String registrationCode) {
        // Verifies the registration code from a deep link; success shows the registration alert
        // and failure shows the server's error text.
        AppServices.getServerConfig().verifyUser(email, registrationCode, new UserApi.VerifyListener() {
            @Override
            public void onSuccess(final String email) {
                getDialogHelper().showAlert(R.string.Registration_Title, R.string.Registration_Message, R.string.OK, null, (Object) null);
            }

            @Override
            public void onFailure(final String error) {
                DialogHelper.getInstance().showMessage(LoginActivity.this, error);
            }
        });
    }

    private void openPlayStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldetro.android.liftmaster.myq"));
        startActivity(intent);
    }

    private void showDeactivationNotice() {
        Dialog dialog = new Dialog(this);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.activity_deactivation_notice, null);

        TextView deactivationMessage = (TextView) layout.findViewById(R.id.deactivation_msg);
        ImageView playStore = (ImageView) layout.findViewById(R.id.button_playstore);

        // Both handlers are method references that match the listener signatures; the FAQ label in
        // the message becomes an underlined link to help.
        playStore.setOnClickListener(this::onPlayStoreClicked);
        LinkSpan.makeClickableUnderlined(deactivationMessage, getString(R.string.faq_label), R.color.white, true, this::openHelp);

        dialog.setContentView(layout);
        dialog.setCancelable(false);
        // The transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    private void processPendingLogin() {
        // Acts only when the session carries a registration code, an invitation or a confirmation,
        // and takes just one branch, checked in that order.
        if (session.hasEmailAndRegCode()
                || session.hasInvitation()
                || session.hasConfirmation()) {
            String email = session.getEmail();
            String registrationCode = session.getMyqRegCode();
            userName = session.getEmail();
            password = session.getConfirmationCode();
            AppPreferences prefs = AppServices.getPreferences();

            // If the content is not the login screen, nothing is done and the session is kept for
            // a later start.
            Fragment fragment = getContentFragment();
            if (fragment instanceof LoginFragment) {
                LoginFragment loginFragment = (LoginFragment) fragment;
                loginFragment.setUsername(email);
                loginFragment.setGreeting("");
                if (session.hasEmailAndRegCode()) {
                    registerAccount(email, registrationCode);
                } else if (session.hasInvitation()) {
                    loginFragment.setGreeting(getString(R.string.Account_Linking_Login));
                } else if (session.hasConfirmation()) {
                    loginFragment.setUsername(session.getEmail());
                    session.clear();
                    // Both stored credentials and both link values must be present before a login
                    // is started.
                    if (TextUtils.isEmpty(prefs.getUsername()) || TextUtils.isEmpty(prefs.getPassword())
                            || TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                        // missing stored or deep link credentials
                        return;
                    }
                    LoginManager loginManager = new LoginManager();
                    // The lambda's userName parameter shadows the field; onLoginResult uses the
                    // field value captured from the link.
                    loginManager.startLogin((response, userName, regionMsg) -> onLoginResult(response, userName, regionMsg));
                    return;
                }
                // Reached after the registration and invitation branches, so each of those links
                // is handled once.
                session.clear();
            }
        }
    }

    private void onLoginResult(HttpRequest.ApiResponse response, String userName, String regionMsg) {
        if (response.isSuccess()) {
            hideKeyboard();
            // On a successful login, the link email and confirmation code are sent to confirm the
            // email change.
            submitCredentials(this.userName, password);
        } else {
            DialogHelper.getInstance().showMessage(this, R.string.AccountPasswordIncorrect);
        }
    }

    private boolean isDefaultLoginType() {
        // 1 matches the default of the field and of the login_type extra.
        return loginType == 1;
    }

    private void showTermsDialogs() {
        // The terms dialog is built first but shown only after the EULA is accepted. Agreeing to
        // it records and saves the flag, so the check in onCreate passes next time.
        EulaDialog termsDialog = EulaDialog.newInstance(this, R.string.terms_dialog_title, R.string.terms_dialog_msg, new EulaDialog.EulaListener() {
            @Override
            public void onAgree() {
                AppServices.getPreferences().setHasShownEula(true);
                AppServices.getPreferences().save();
                // The EULA is already the content fragment, so the login screen is pushed on top
                // of it.
                showLogin(true);
            }

            @Override
            public void onDisagree() {
                finish();
            }
        });
        // Declining either dialog finishes the activity without logging in.
        setContentFragment(EulaDialog.newInstance(this, R.string.eula_dialog_title, R.string.eula_dialog_msg, new EulaDialog.EulaListener() {
            @Override
            public void onAgree() {
                pushFragment(termsDialog, "terms_of_service");
            }

            @Override
            public void onDisagree() {
                finish();
            }
        }), "eula");
    }

    private void onPlayStoreClicked(View v) {
        openPlayStore();
    }

    private void openHelp() {
        HelpNavigator.openNewAppFaq(this);
    }
}
