/*
 * Lets the signed-in user change the account email. The save menu item runs submitEmailChange,
 * which validates the three fields, checks connectivity, shows a cancellable spinner and logs in
 * again with the typed password through LoginManager. The login result reaches
 * onEmailChangeVerified, which either asks the server config to change the email or shows the
 * incorrect-password message. Server results come back through the UserApi callbacks implemented
 * here, and the cancelled flag, set from the spinner, makes a late login result do nothing. The
 * forgot-password link starts a separate flow that requests a password reset for the stored
 * username.
 */
package com.veldetro.myq.features.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppPreferences;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.account.device.LoginManager;
import com.veldetro.api.HttpRequest;
import com.veldetro.api.client.UserApi;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.AnalyticsTimer;
import com.veldetro.myq.network.DialogHelper;
import com.veldetro.myq.network.NetworkHelper;
import com.veldetro.myq.ui.BaseHeaderFragment;

public class ChangeEmailFragment extends BaseHeaderFragment implements UserApi.ResultCallback, UserApi.StatusCallback {
    private EditText newEmailField;
    private EditText confirmEmailField;
    private EditText passwordField;

    /**
     * Cached from getActivity() in onCreateView; callbacks that use it without a null check rely
     * on the view having been created first.
     */
    private SessionActivity hostActivity;
    /**
     * Set to true by cancelRequest and reset to false at the start of each submission;
     * onEmailChangeVerified returns early while it is true, so a login result that arrives after
     * the spinner is cancelled is ignored.
     */
    private boolean cancelled = false;
    private final AppPreferences session = AppServices.getPreferences();
    /**
     * Holds the email value returned by the verification login, kept so the two-email onSuccess
     * can write it to preferences once the server confirms the change.
     */
    private String pendingEmail;

    /**
     * Listener for the final confirmation alert; pressing OK leaves this screen through the host's
     * back handling.
     */
    private void onBackConfirmed(DialogInterface dialogInterface, int i) {
        hostActivity.onBackPressed();
    }

    /**
     * Positive action of the reset dialog; this fragment is passed as the callback that receives
     * the reset result.
     */
    private void sendRecoveryEmail(String username, DialogInterface dialogInterface, int i) {
        AppServices.getServerConfig().requestPasswordReset(username, this);
    }

    private void onForgotPasswordClicked(View view) {
        showResetPasswordDialog();
    }

    /**
     * oldEmail is the stored username read before the login and newEmail the validated field
     * value, both carried by the lambda; token and email come from the login response.
     */
    private void onEmailChangeVerified(String oldEmail, String newEmail, HttpRequest.ApiResponse response, String token, String email) {
        if (cancelled) {
            return;
        }

        // A successful login proves the typed password, so the spinner stays up while the change
        // request runs; on failure every host dialog is dismissed first so the spinner does not
        // remain under the error.
        if (response.isSuccess()) {
            hostActivity.hideKeyboard();

            // execute the email change
            pendingEmail = email;
            AppLogger.log(AppLogger.LogLevel.VERBOSE, this, String.format("Old Email: %s ; New Email: %s - to change", oldEmail, newEmail));
            AppServices.getServerConfig().changeEmail(oldEmail, newEmail, this);
        } else {
            AppLogger.log(AppLogger.LogLevel.WARN, this, String.format("Old Email: %s ; New Email: %s - failed", oldEmail, newEmail));
            hostActivity.getDialogHelper().dismissAll();
            DialogHelper dialogHelper = DialogHelper.getInstance();
            dialogHelper.showMessage(getActivity(), R.string.AccountPasswordIncorrect);
        }
    }

    /**
     * @return true if all inputs are valid
     */
    private boolean validateInputs(String newEmail, String confirmEmail, String verifyPassword) {
        DialogHelper dialogHelper = DialogHelper.getInstance();

        // Checks run in a fixed order and stop at the first failure, each logging a
        // validation-error analytics event and showing one message: empty field, then email
        // format, then confirmation match, then password.
        if(newEmail.isEmpty() || confirmEmail.isEmpty() || verifyPassword.isEmpty()) {
            AnalyticsTimer.logOutcomeWithDetail(true, AnalyticsTimer.Outcome.VALIDATION_ERROR, AnalyticsTimer.EventType.EMAIL_CHANGE, getString(R.string.CompleteFieldsError));
            dialogHelper.showMessage(getActivity(), R.string.CompleteFieldsError);
            return false;
        }

        // The new email is matched against the platform email pattern after trimming; the
        // confirmation is compared ignoring case, so two entries differing only in letter case
        // count as equal.
        if (!Patterns.EMAIL_ADDRESS.matcher(newEmail).matches()) {
            AnalyticsTimer.logOutcomeWithDetail(true, AnalyticsTimer.Outcome.VALIDATION_ERROR, AnalyticsTimer.EventType.EMAIL_CHANGE, getString(R.string.AccountEmailInvalid));
            dialogHelper.showMessage(getActivity(), R.string.AccountEmailInvalid);
            return false;
        } else if (!newEmail.equalsIgnoreCase(confirmEmail)) {
            AnalyticsTimer.logOutcomeWithDetail(true, AnalyticsTimer.Outcome.VALIDATION_ERROR, AnalyticsTimer.EventType.EMAIL_CHANGE, getString(R.string.AccountNewEmailMismatch));
            dialogHelper.showMessage(getActivity(), R.string.AccountNewEmailMismatch);
            return false;
        } else if(!verifyPassword.contentEquals(session.getPassword())) {
            AnalyticsTimer.logOutcomeWithDetail(true, AnalyticsTimer.Outcome.VALIDATION_ERROR, AnalyticsTimer.EventType.EMAIL_CHANGE, getString(R.string.AccountPasswordIncorrect));
            dialogHelper.showMessage(getActivity(), getString(R.string.AccountPasswordIncorrect), getString(R.string.GenericErrorTitle));
            return false;
        }

        return true;
    }

    private void submitEmailChange() {
        // All three values are trimmed, the password included, so leading or trailing spaces in it
        // are dropped before the comparison and the login.
        String newEmail = ViewUtils.getTrimmedText(newEmailField);
        String confirmEmail = ViewUtils.getTrimmedText(confirmEmailField);
        String verifyPassword = ViewUtils.getTrimmedText(passwordField);
        // The stored username is later passed as the old email in the change request.
        String username = session.getUsername();

        if (validateInputs(newEmail, confirmEmail, verifyPassword)) {
            // make sure the device has a network connection
            if (NetworkHelper.getInstance().ensureNetworkConnected(getActivity(), true)) {
                // email change requires verified password before beginning change sequence
                cancelled = false;
                // The spinner's cancel action runs cancelRequest, which flags the attempt and
                // cancels the server config's pending requests.
                hostActivity.getDialogHelper().showSpinner(() -> cancelRequest());
                verifyPassword(username, verifyPassword, newEmail);
            }
        }
    }

    private void showResetPasswordDialog() {
        String username = session.getUsername();
        // The reset dialog is shown only when hostActivity has been set; otherwise the click does
        // nothing.
        if(hostActivity != null) {
            // The No button runs the empty ignoreDialog; Yes requests the reset with the username
            // captured above.
            hostActivity.getDialogHelper().showConfirmDialog(R.string.ResetPasswordDoneAlertTitle, R.string.RecoverPasswordConfirmation, R.string.No, R.string.Yes, ChangeEmailFragment::ignoreDialog, (dialog, which) -> sendRecoveryEmail(username, dialog, which));
        }
    }

    private void cancelRequest() {
        cancelled = true;
        AppServices.getServerConfig().cancelRequests();
    }

    private static void ignoreDialog(DialogInterface dialogInterface, int i) { }

    /**
     * Listener for the reset-done alert's button; it closes only that dialog.
     */
    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Verification is a full login through a new LoginManager; the lambda carries username and
     * newEmail forward so onEmailChangeVerified has both when the asynchronous result arrives.
     */
    private void verifyPassword(String username, String verifyPassword, String newEmail) {
        // perform a login to verify account password
        LoginManager loginManager = new LoginManager();
        loginManager.beginLogin(username, verifyPassword, (response, token, email) -> onEmailChangeVerified(username, newEmail, response, token, email));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        addCustomLayout(R.layout.fragment_change_email);

        hostActivity = (SessionActivity)getActivity();
        if(hostActivity != null) {
            hostActivity.setTitle(R.string.Title_ChangeEmail);
        }

        // Enables onCreateOptionsMenu, which adds the save item this screen submits from.
        setHasOptionsMenu(true);

        ViewUtils.disableAutofill(hostActivity);

        newEmailField = view.findViewById(R.id.edit_email_new);
        confirmEmailField = view.findViewById(R.id.edit_email_confirm_new);
        passwordField = view.findViewById(R.id.edit_email_password);

        // Masks the characters typed in the password field.
        passwordField.setTransformationMethod(new PasswordTransformationMethod());

        TextView forgotPasswordButton = view.findViewById(R.id.text_email_forgot_password);
        forgotPasswordButton.setOnClickListener(this::onForgotPasswordClicked);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_save, menu);
    }

    @Override
    public void onSuccess(String message) {
        if(hostActivity != null) {
            hostActivity.getDialogHelper().showAlert(R.string.ResetPasswordDoneAlertTitle, R.string.ResetPasswordDoneAlertMessage, R.string.OK, ChangeEmailFragment::dismissDialog, message);
        }
    }

    @Override
    public void onSuccess(String oldEmail, String newEmail) {
        AppLogger.log(AppLogger.LogLevel.VERBOSE, this, String.format("Old Email: %s ; New Email: %s - was changed", oldEmail, newEmail));
        // The value kept in pendingEmail is written to preferences and saved before any UI work,
        // so it is stored even when the fragment is no longer attached.
        session.setPassword(pendingEmail);
        session.save();

        // Only while attached, the spinner and other dialogs are replaced by a check-email alert
        // whose OK leaves the screen.
        if (getActivity() != null) {
            hostActivity.getDialogHelper().dismissAll();
            hostActivity.getDialogHelper().showAlert(R.string.CheckEmail, R.string.ChangeEmailConfirmation, R.string.OK, this::onBackConfirmed, oldEmail);
            hostActivity.hideKeyboard();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is handled here; any other item falls through to the base fragment.
        if (item.getItemId() == R.id.save) {
            submitEmailChange();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEmailChangeFailed(String oldEmail, String message) {
        // The server's message is shown and recorded in analytics, then all of the host's dialogs,
        // the spinner included, are dismissed.
        AppLogger.log(AppLogger.LogLevel.WARN, this, "Email change attempt failed");
        DialogHelper.getInstance().showMessage(getActivity(), message);
        AnalyticsTimer.logOutcomeWithDetail(true, AnalyticsTimer.Outcome.FAILURE, AnalyticsTimer.EventType.EMAIL_CHANGE, message);

        hostActivity.getDialogHelper().dismissAll();
    }

    @Override
    public void onFailure(String oldPassword, String message) {
        // Shows the server's message without dismissing the host's dialogs.
        DialogHelper dialogHelper = DialogHelper.getInstance();
        dialogHelper.showMessage(getActivity(), message);
    }
}
