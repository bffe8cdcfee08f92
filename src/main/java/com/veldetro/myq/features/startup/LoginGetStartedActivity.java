/*
 * Lets the user choose between signing in and signing up, logging an auth analytics event for each
 * choice before navigating. Sign in opens LoginActivity with no extras. Sign up opens
 * SignUpRedirectActivity when either AppConfig environment flag asks for it, otherwise
 * LoginActivity with a "requested_fragment" extra.
 */
package com.veldetro.myq.features.startup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.analytics.AppAnalytics;
import com.veldetro.myq.features.login.LoginActivity;

/**
 * Presents sign in options
 */
public class LoginGetStartedActivity extends BaseActivity implements View.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //Do not show toolbar
        setToolbarShown(false);

        // The layout must contain button_sign_in and button_sign_up; otherwise findViewById
        // returns null and setting the listener below throws.
        setContentView(R.layout.startup_select_login_method);

        //Establish listeners
        findViewById(R.id.button_sign_in).setOnClickListener(this);
        findViewById(R.id.button_sign_up).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.button_sign_in:
                AppAnalytics.obtain(this).logAuthEvent(AnalyticsEvents.FlowEvent.SIGN_IN_START);
                openLogin();
                break;
            case R.id.button_sign_up:
                AppAnalytics.obtain(this).logAuthEvent(AnalyticsEvents.FlowEvent.SIGN_UP_START);

                //We can potentially have different sign-up screens here based on configuration
                if(AppConfig.ENVIRONMENT.shouldRedirectSignUp() || AppConfig.ENVIRONMENT.isSignUpMoved())
                {
                    openSignUpRedirect();
                }
                else
                {
                    //Otherwise show the sign-up screen
                    openSignUp();
                }
                break;
            // Clicks from any other view are ignored.
            default:
                break;
        }
    }

    private void openLogin()
    {
        final Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivity(loginIntent);
    }

    private void openSignUp()
    {
        final Intent signUpIntent = new Intent(this, LoginActivity.class);
        // Both sign in and sign up open LoginActivity, so this extra is the only difference
        // between them.
        signUpIntent.putExtra("requested_fragment",
                              "fragment_account_create");
        startActivity(signUpIntent);
    }

    private void openSignUpRedirect()
    {
        final Intent signupRedirectIntent =
                new Intent(this, SignUpRedirectActivity.class);
        startActivity(signupRedirectIntent);
    }

}
