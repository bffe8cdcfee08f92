/*
 * Changes the signed-in user's password. The save menu item runs submitPasswordChange, which
 * validates the three fields locally, shows a cancellable spinner and logs in again with the
 * current password. onPasswordChecked then asks the server config to change the password to the
 * new field's value, or shows the login error. The server answers through onSuccess, which may
 * store the returned value as the saved password before leaving the screen, or through onFailure,
 * which shows the message; the cancelled flag makes a login result that arrives after cancelling
 * do nothing.
 */
package com.veldetro.myq.features.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.veldetro.android.liftmaster.myq.AppPreferences;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.account.device.LoginManager;
import com.veldetro.api.HttpRequest;
import com.veldetro.api.client.UserApi;
import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.AnalyticsTimer;
import com.veldetro.myq.network.DialogHelper;
import com.veldetro.myq.network.PasswordGuide;
import com.veldetro.myq.ui.BaseHeaderFragment;

/**
 * UI handling for changing logged on user's password.
 */
public class ChangePasswordFragment extends BaseHeaderFragment implements UserApi.PasswordCallback {
    private EditText currentPasswordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;

    private SessionActivity hostActivity;

    /**
     * Reset to false at each submission and set by cancelRequest; it is checked only in
     * onPasswordChecked.
     */
    private boolean cancelled = false;

    /**
     * Initiates changing password after validating new password against
     * confirmation field and current password.
     */
    private void submitPasswordChange() {
        if(validatePasswordFields()) {
            // current credentials check out, so save requested password change
            cancelled = false;
            // Cancelling the spinner calls cancelRequest, which both flags the attempt and cancels
            // pending server requests.
            hostActivity.getDialogHelper().showSpinner(() -> cancelRequest());
            String username = AppServices.getPreferences().getUsername();
            // The current password is sent untrimmed, the same way validation read it.
            String password = currentPasswordField.getText().toString();

            // A new LoginManager checks the credentials asynchronously; onPasswordChecked uses
            // only the response's status and error message.
            new LoginManager().beginLogin(username, password,
                    (response, token, refreshToken) -> onPasswordChecked(response, token, refreshToken));
        }
    }

    private void onPasswordChecked(HttpRequest.ApiResponse response, String verifyPassword, String newEmail) {
        if(cancelled) {
            return;
        }

        if (response.isSuccess()) {
            hostActivity.hideKeyboard();

            // The new password is read from the field again when the login returns, not captured
            // at submission.
            AppServices.getServerConfig().changePassword(newPasswordField.getText().toString(), this);
        } else {
            // The spinner is dismissed first, then the error text from the login response is
            // shown.
            hostActivity.getDialogHelper().dismissAll();
            DialogHelper dialogHelper = DialogHelper.getInstance();
            dialogHelper.showMessage(getActivity(), response.getErrorMessage());
        }
    }

    /**
     * @return true if all fields are valid
     */
    private boolean validatePasswordFields() {
        DialogHelper dialogHelper = DialogHelper.getInstance();

        // password values are used as entered, without trimming
        String currentPassword = currentPasswordField.getText().toString();
        String newPassword = newPasswordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();

        String errorMsg;

        // Empty fields return early with their own title; the later checks set errorMsg and log
        // analytics, then share the generic-title message below, except the strength check, which
        // shows its own title and returns.
        if(currentPassword.isEmpty() || newPassword.isEmpty() || confirmPassword.isEmpty()) {
            AnalyticsTimer.logOutcomeWithDetail(true, AnalyticsTimer.Outcome.VALIDATION_ERROR, AnalyticsTimer.EventType.PASSWORD_CHANGE, getString(R.string.Empty_Fields));
            dialogHelper.showMessage(getActivity(), getString(R.string.Empty_Fields), getString(R.string.Missing_Information));
            return false;
        }

        // make sure current password is entered correctly
        else if(!currentPassword.contentEquals(AppServices.getPreferences().getPassword())) {
            errorMsg = getString(R.string.AccountPasswordIncorrect);
            AnalyticsTimer.logOutcomeWithDetail(true, AnalyticsTimer.Outcome.VALIDATION_ERROR, AnalyticsTimer.EventType.PASSWORD_CHANGE, errorMsg);
        }

        else if(!newPassword.equals(confirmPassword)) {
            errorMsg = getString(R.string.AccountPasswordMismatch);
            AnalyticsTimer.logOutcomeWithDetail(true, AnalyticsTimer.Outcome.VALIDATION_ERROR, AnalyticsTimer.EventType.PASSWORD_CHANGE, errorMsg);
        }

        else if(!AppServices.isValidPassword(newPassword)) {
            errorMsg = getResources().getString(R.string.PasswordStrength_Message);
            AnalyticsTimer.logOutcomeWithDetail(true, AnalyticsTimer.Outcome.VALIDATION_ERROR, AnalyticsTimer.EventType.PASSWORD_CHANGE, getString(R.string.PasswordStrength_Message));
            dialogHelper.showMessage(getActivity(), errorMsg, getResources().getString(R.string.PasswordStrength_Title));
            return false;
        }
        else if(!AppServices.isValidNameLength(newPassword)) {
            errorMsg = getString(R.string.PasswordTooLongError);
            AnalyticsTimer.logOutcomeWithDetail(true, AnalyticsTimer.Outcome.VALIDATION_ERROR, AnalyticsTimer.EventType.PASSWORD_CHANGE, errorMsg);
        }
        else return true;

        // Reached only from the incorrect-password, mismatch and length branches.
        dialogHelper.showMessage(getActivity(), errorMsg, getString(R.string.GenericErrorTitle));
        return false;
    }

    private void cancelRequest() {
        cancelled = true;
        AppServices.getServerConfig().cancelRequests();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        addCustomLayout(R.layout.fragment_change_password);

        setHasOptionsMenu(true);

        hostActivity = (SessionActivity)getActivity();
        hostActivity.setTitle(R.string.ChangePassword);
        // Keeps the soft keyboard hidden when the screen opens.
        hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        currentPasswordField = view.findViewById(R.id.edit_password);
        newPasswordField = view.findViewById(R.id.edit_password_new);
        confirmPasswordField = view.findViewById(R.id.edit_password_confirm);
        // The guide is bound to its layout and to the new-password field; this fragment keeps no
        // reference to it.
        new PasswordGuide(getContext(), (LinearLayout) view.findViewById(R.id.include_password_guide), newPasswordField);

        ViewUtils.disableAutofill(hostActivity);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_save, menu);
    }

    @Override
    public void onSuccess(String message) {
        //see if we have to save password
        AppPreferences prefs = AppServices.getPreferences();
        // The message is stored as the saved password only when a username is saved and the
        // message is non-empty; otherwise the stored password is left unchanged.
        if(!TextUtils.isEmpty(prefs.getUsername()) && !TextUtils.isEmpty(message)) {
            prefs.setPassword(message);
            prefs.save();
        }

        // After success is logged, dialogs are dismissed, a saved toast is shown and the screen is
        // left through back handling.
        AnalyticsTimer.logOutcome(true, AnalyticsTimer.Outcome.SUCCESS, AnalyticsTimer.EventType.PASSWORD_CHANGE);
        hostActivity.getDialogHelper().dismissAll();
        hostActivity.getDialogHelper().showToast(getActivity(), getString(R.string.GenericSaveMessage));
        hostActivity.onBackPressed();
    }

    @Override
    public void onFailure(String oldPassword, String message) {
        // Dismisses the spinner, records the server message in analytics and shows it.
        hostActivity.getDialogHelper().dismissAll();
        AnalyticsTimer.logOutcomeWithDetail(true, AnalyticsTimer.Outcome.FAILURE, AnalyticsTimer.EventType.PASSWORD_CHANGE, message);
        DialogHelper dialogHelper = DialogHelper.getInstance();
        dialogHelper.showMessage(getActivity(), message);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is handled; any other item goes to the base fragment.
        if (item.getItemId() == R.id.save) {
            submitPasswordChange();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
