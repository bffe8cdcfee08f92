/*
 * Routes the account screen to one of several sub-page fragments. The "requested_fragment" extra
 * picks a page directly. Launches flagged by "Notification_Received" take the notification path.
 * Otherwise the activity either requires a login through LoginActivity (request code 1, answered
 * in onActivityResult) or shows the main account page. onNewIntent swaps in the new intent so that
 * later reads of its extras see the latest launch.
 */
package com.veldetro.myq.features.account;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.GoogleAnalyticsTracker;
import com.veldetro.myq.features.login.LoginActivity;
import com.veldetro.myq.features.login.PasscodeSettingsFragment;

public class UserAccountActivity extends SessionActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String requestedPage = getIntent().getStringExtra("requested_fragment");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if(requestedPage != null)
        {
            // The event is logged before the switch, so unknown page names are tracked too; for
            // example, "security" logs "user_account_view_security".
            GoogleAnalyticsTracker.getInstance().trackEvent("user_account_view" + "_" + requestedPage, null);
            // Every known page sets its fragment and returns, which skips the notification and
            // login handling below.
            switch (requestedPage)
            {
                case "guest_invites":
                    onDeviceMismatch();
                    return;

                case "account_edit":
                    showLoginScreen();
                    return;

                case "change_email":
                    setContentFragment(new ChangeEmailFragment(), "change_email");
                    return;

                case "change_password":
                    showChangePassword();
                    return;

                case "security":
                    setContentFragment(new AccountSecurityFragment(), "security");
                    return;

                case "manage_passcode":
                    setContentFragment(new PasscodeSettingsFragment(), "manage_passcode");
                    return;

                case "environment_manager":
                    setContentFragment(EnvironmentManagerFragment.newInstance(), "environment_manager");
                    return;
            }

            // An unmatched page name is logged and then falls through to the default flow below
            // instead of returning.
            AppLogger.log(AppLogger.LogLevel.ERROR, "Unexpected state");
        }

        // On first creation a notification launch is handled with isFreshIntent false, so an
        // already shown invitations page is never assumed.
        if (isGpsDisabled())
        {
            handleNotification(false);
        }
        else if (AppServices.isInitialized())
        {
            scheduleRefresh();
        }
        else
        {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replacing the stored intent makes isGpsDisabled and handleNotification read this
        // launch's extras rather than those from creation.
        setIntent(intent);
        if (isGpsDisabled())
        {
            handleNotification(true);
        }
    }

    private boolean isGpsDisabled()
    {
        Bundle params = getIntent().getExtras();
        // This is false when there are no extras or when "Notification_Received" is absent.
        return params != null && params.getBoolean("Notification_Received", false);
    }


    private void scheduleRefresh()
    {
        // The login is cancelable, and its result under request code 1 decides whether the account
        // page appears or the activity closes.
        if(AppServices.getPreferences().isLoginAccount())
        {

            Intent intent;
            intent = new Intent(this, LoginActivity.class);
            intent.putExtra("requested_fragment", "fragment_login");
            intent.putExtra("login_cancelable", true);
            intent.putExtra("login_reason", getString(R.string.AccountLogin));
            startActivityForResult(intent, 1);
        }
        else
        {
            showAccountPage();
        }

    }

    private void handleNotification(boolean isFreshIntent)
    {
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
        {
            // The notification is cancelled by the id it was posted with; if the extra is missing,
            // -1 is passed.
            notificationManager.cancel(getIntent().getIntExtra("Notification_Id", -1));
        }

        // Without a security token none of the notification actions are handled; the app is
        // relaunched with this intent's extras.
        if(AppServices.getServerConfig().hasSecurityToken())
        {
            String action = getIntent().getStringExtra("Notification_Action");

            // When a new notification arrives while invitations are already showing, clearing the
            // cached invitations and refetching reloads the list in place.
            if(isFreshIntent && getContentTag().equals("guest_invites"))
            {
                //# Refresh the guest invite list
                AppServices.getAppState().setInvitations(null);
                AppServices.getAppState().fetchAccountSummaries();
            }
            else if ("action_notification_clicked".equals(action))
            {
                // A click opens the invitations page, a dismissal closes the activity without
                // animation, and any other action does nothing.
                onDeviceMismatch();
            }
            else if ("action_notification_dismissed".equals(action))
            {
                finishWithoutAnimation();
            }
        }
        else
        {
            relaunchApp(getIntent().getExtras());
        }
    }

    private void showLoginScreen()
    {
        // A preference picks between two edit fragments, and both use the "account_edit" tag.
        if(AppServices.getPreferences().isAccountEditV2Enabled())
        {
            setContentFragment(new AccountEditInfoFragment(), "account_edit");
        }
        else
        {
            setContentFragment( new AccountEditFragment(), "account_edit");
        }
    }

    private void onDeviceMismatch()
    {
        setContentFragment(new InvitationsFragment(), "guest_invites");
    }
    private void showChangePassword()
    {
        setContentFragment(new ChangePasswordFragment(), "change_password");
    }

    /** The account page: a row for each page above. */
    private void showAccountPage()
    {
        setContentFragment(new UserAccountFragment(), "account");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request code 1, the login started in scheduleRefresh, is handled here. An
        // unexpected result code is only logged, and the activity stays as it is.
        if(requestCode == 1)
        {
            switch (resultCode)
            {
                case Activity.RESULT_OK:
                    showAccountPage();
                    break;

                case Activity.RESULT_CANCELED:
                    finish();
                    break;

                default:
                    AppLogger.log(AppLogger.LogLevel.ERROR, this, "We should only receive success or cancel results from the login activity.");
            }

        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }



    }


}
