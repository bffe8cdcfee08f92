/*
 * Runs the welcome screen: a three-page auto-advancing carousel, a link to the compatibility
 * check, a sign-in link and a get started button. createIntent packs a force-authorization flag,
 * an optional message id and requested scopes. onCreate uses the scopes to initialize the
 * LoginManager, and onResume uses the flag to start authorization, first showing an alert when a
 * message id was given. Once an AccountController result reaches onLoginCheckResult, device setup
 * opens directly if an account id is known; otherwise it opens after checkAccountsAndContinue and
 * onAccountListResult load the accounts. The handler, pager and dot indicator are shared by
 * onCreate, the auto-advance runnable and onStop.
 */
package com.veldetro.myq.features.startup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldetro.account.device.AccountController;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.FeatureFlags;
import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.LinkSpan;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.analytics.AppAnalytics;
import com.veldetro.myq.features.login.auth.LoginManager;
import com.veldetro.myq.features.login.auth.OAuthScope;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.signup.OAuthRedirectUriReceiverActivity;
import com.veldetro.myq.network.DialogHelper;
import com.veldetro.myq.view.PageDotsIndicator;

import java.util.List;

/**
 * Shows a series of graphics to highlight app features
 */
public class StartupWelcomeActivity extends BaseActivity
{
    /**
     * Created in every onCreate and shut down in onDestroy.
     */
    private LoginManager loginManager;

    /**
     * Created on the main thread during construction, so posted runnables run on the main thread
     * and may update the pager and dots.
     */
    private final Handler handler = new Handler();
    private PageDotsIndicator dotIndicator;

    private ViewPager pager;

    private AppAnalytics analytics;

    public static Intent createIntent(Context context, boolean forceAuthorization,
                                      Integer messageResourceId,
                                      OAuthScope[] requestScopes) {
        final Intent intent = new Intent(context, StartupWelcomeActivity.class);
        intent.putExtra("force_auth", forceAuthorization);
        intent.putExtra("request_scopes", requestScopes);

        // The message id is stored only when forcing authorization and it is non-null; onResume
        // reads a missing id as 0 and then starts authorization without an alert.
        if (forceAuthorization && messageResourceId != null)
        {
            intent.putExtra("force_auth_message_resource_id",
                            messageResourceId.intValue());
        }

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //Do not show toolbar
        setToolbarShown(false);
        setContentView(R.layout.startup_screen_main);

        this.analytics = AppAnalytics.obtain(this);
        final AnalyticsEvents.FlowEvent event =
                AnalyticsEvents.FlowEvent.WELCOME;
        analytics.logAuthEvent(event);

        loginManager = new LoginManager(this);
        // Initialization happens only for a user who is not logged in.
        if (!loginManager.isLoggedIn()) {

            // See if caller wanted to use a non-default set of scopes
            final Intent intent = getIntent();
            // Defaults to OAuthScope.ALL when the caller passed no scopes.
            OAuthScope[] requestScopes = OAuthScope.ALL;
            if (intent != null && intent.hasExtra("request_scopes")) {
                requestScopes = (OAuthScope[]) intent.getSerializableExtra("request_scopes");
            }

            // Initialize the login manager
            loginManager.initialize(requestScopes);
        }

        pager = (ViewPager) findViewById(R.id.pager_startup_screen);

        PagerAdapter pagerAdapter = new WelcomePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Keeps selectDot within the dot count.
                if (position < WelcomePagerAdapter.NUM_SCREENS)
                {
                    dotIndicator.selectDot(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        final LinearLayout dotProgress = (LinearLayout) findViewById(R.id.layout_startup_dot_progress);
        // Built after the listener is registered but before any page change, since pages change
        // only through the runnable or a swipe, both after onCreate.
        dotIndicator = new PageDotsIndicator(this, dotProgress, pagerAdapter.getCount());
        dotIndicator.setDotDrawables(R.drawable.ic_dot_circle, R.drawable.ic_white_dot);
        dotIndicator.setDotCount(WelcomePagerAdapter.NUM_SCREENS);

        //Check to see if the user has a compatible door
        TextView compatibilityText = (TextView) findViewById(R.id.text_startup_door_compatibility);
        compatibilityText.setOnClickListener(view -> onCompatibilityTapped(view));

        //Check for a click on the next btn
        Button getStartedButton = (Button) findViewById(R.id.button_startup_get_started);
        getStartedButton.setOnClickListener(view -> onGetStartedTapped((View)view));

        //Handle a click on the sign in link
        TextView accountText = (TextView) findViewById(R.id.text_startup_sign_in);
        final int underlinedText = R.string.sign_in;
        LinkSpan.makeClickable(accountText,
                               getString(underlinedText), R.color.white,
                               () -> openLoginGetStarted());

        // The first advance comes after 3000 ms; autoAdvanceRunnable is a field initialized at
        // construction, so it is already set here even though it is declared later.
        handler.postDelayed(autoAdvanceRunnable, 3000);

        // Saved at once, so the preference is cleared as soon as this screen is created.
        AppServices.getPreferences().setShowMyqWelcome(false);
        AppServices.getPreferences().save();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // loginManager is always assigned in onCreate, so it is non-null here.
        loginManager.shutdown();
    }

    @Override
    protected void onResume() {
        super.onResume();

        final Intent intent = getIntent();
        if (intent != null)
        {
            // Checked on every resume because the launching intent is not changed here, so
            // returning to this activity repeats the alert or the authorization.
            if (intent.getBooleanExtra("force_auth", false))
            {
                final int messageResourceId = intent.getIntExtra(
                        "force_auth_message_resource_id", 0);

                // 0 is the default when no message was stored, and it skips the alert.
                if (messageResourceId != 0)
                {
                    getDialogHelper().showAlert(R.string.force_authorize_title,
                                                           messageResourceId, R.string.OK,
                                                           this::onForceAuthConfirmed);
                }
                else
                {
                    startAuthorization();
                }
            }
        }
    }

    private void startAuthorization()
    {
        final Intent oauthIntent = new Intent(this, OAuthRedirectUriReceiverActivity.class);
        // With CLEAR_TOP on both intents, an instance of the target already in the task has the
        // activities above it removed instead of a second copy being stacked.
        oauthIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final Intent failedIntent = new Intent(this, StartupWelcomeActivity.class);
        failedIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The last argument is a callback that finishes this activity; LoginManager decides when
        // to invoke it.
        loginManager.startAuthFlow(oauthIntent, failedIntent, getDialogHelper(),
                                   () -> this.finish());
    }

    private void onForceAuthConfirmed(DialogInterface dialogInterface, int which)
    {
        startAuthorization();
    }

    @Override
    protected void onStop()
    {
        // The runnable is removed here but is posted again only from onCreate, so auto-advance
        // does not resume when the activity comes back.
        super.onStop();

        //Stop the auto advancer
        handler.removeCallbacks(autoAdvanceRunnable);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus)
        {
            // Go into immersive mode
            enterImmersiveMode();
        }
    }

    private class WelcomePagerAdapter extends FragmentPagerAdapter
    {

        /**
         * Shared by getCount, the dot indicator, onPageSelected and the auto-advance bound, so
         * changing it changes all of them.
         */
        static final int NUM_SCREENS = 3;

        WelcomePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // FragmentPagerAdapter keeps created fragments in the FragmentManager and calls
            // getItem only for positions it has not created yet.
            final StartupScreenFragment fragment = new StartupScreenFragment();
            fragment.setCurrentPage(position);
            return fragment;
        }

        @Override
        public int getCount()
        {
            return NUM_SCREENS;
        }
    }

    private void onCompatibilityTapped(View view)
    {
        openCompatibilityCheck();
    }

    private void onGetStartedTapped(View view)
    {
        startGetStarted();
    }

    private void onLoginCheckResult(boolean requestSuccessful, boolean isLoggedIn, String message)
    {
        // On a failed request the controller's message is shown and the user stays on this screen.
        if (requestSuccessful)
        {
            // If logged-in and has an account id, open the device setup
            if (AppServices.getAppState().getAccountId() != null)
            {
                openSetupDevice();
            }
            else
            {
                // Otherwise load the accounts first
                checkAccountsAndContinue();
            }
        }
        else
        {
            DialogHelper.getInstance().showMessage(this, message);
        }
    }


    /**
     * Continues to the device setup once the account list has loaded.
     *
     * @param operationSucceeded True if the accounts were loaded
     * @param errorMessage The message to show on failure
     * @param accountIDList The loaded accounts
     */
    private void onAccountListResult(boolean operationSucceeded, String errorMessage,
                                     List accountIDList) {
        // Accounts load asynchronously, so the user may have left this screen before the result
        // arrives; nothing is opened or shown in that case.
        if (!this.isFinishing()) {
            if (operationSucceeded) {
                openSetupDevice();
            }
            else {
                DialogHelper.getInstance().showMessage(this, errorMessage);
            }
        }
    }

    /**
     * Checks the login state and continues to the device setup.
     */
    private void checkAuthAndNavigate() {
        // A new controller per call; its listener forwards each result to onLoginCheckResult.
        final AccountController accountController = new AccountController();
        accountController.setListener(
                (requestSuccessful, isLoggedIn, message) ->
                        StartupWelcomeActivity.this.onLoginCheckResult(requestSuccessful, isLoggedIn,
                                message));
    }

    /**
     * Helper to transition to the login get started activity.
     */
    private void openLoginGetStarted()
    {
        final Intent loginGetStarted = new Intent(this, LoginGetStartedActivity.class);
        startActivity(loginGetStarted);
    }

    /**
     * Helper method to start the get started flow.
     */
    private void startGetStarted() {

        final AnalyticsEvents.FlowEvent event = AnalyticsEvents.FlowEvent.GET_STARTED;
        this.analytics.logAuthEvent(event);

        // With the flag on, a user authorized for all scopes goes to the account check and anyone
        // else starts authorization; with it off, the sign-in options open.
        if (FeatureFlags.getInstance().isP30xOauthEnabled()) {
            if (loginManager.isAuthorizedFor(OAuthScope.ALL)) {
                checkAuthAndNavigate();
            }
            else {
                startAuthorization();
            }
        }
        else {
            openLoginGetStarted();
        }
    }

    /**
     * Helper to open the compatibility check.
     */
    private void openCompatibilityCheck()
    {
        final AnalyticsEvents.FlowEvent event = AnalyticsEvents.FlowEvent.COMP_CHECK;
        this.analytics.logAuthEvent(event);

        Intent compatibilityIntent =
                new Intent(this, CompatibilityActivity.class);
        startActivity(compatibilityIntent);
    }

    private void openSetupDevice()
    {
        final Intent setupIntent = new Intent(this, SetupDeviceActivity.class);
        startActivity(setupIntent);
        // Finishing removes the welcome screen, so going back from device setup does not return
        // here.
        finish();
    }

    private void checkAccountsAndContinue() {
        AppServices.getAppState().fetchAccounts(
                (requestSuccessful, errorMessage, accountIDList) ->
                        StartupWelcomeActivity.this.onAccountListResult(requestSuccessful, errorMessage,
                                accountIDList));
    }

    private final Runnable autoAdvanceRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            //Check if we are on the last page
            if (pager.getCurrentItem() < WelcomePagerAdapter.NUM_SCREENS-1)
            {
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                handler.postDelayed(autoAdvanceRunnable, 3000);
            }
            else
            {
                //Set the current dot indicator back to zero
                dotIndicator.setDotCount(WelcomePagerAdapter.NUM_SCREENS);
                // Changing from the last page to page 0 fires onPageSelected(0), which selects the
                // first dot.
                pager.setCurrentItem(0);
            }
        }
    };

}
