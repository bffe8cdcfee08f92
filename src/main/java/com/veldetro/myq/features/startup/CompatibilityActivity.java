/*
 * Hosts the compatibility questionnaire as a stack of fragments and routes each answer to the next
 * screen. Every brand or yes/no callback writes into one shared extras Bundle, under
 * "brandSelectedId", "shouldDisplayHomeBridge" and "screen_name", and then pushes the next
 * fragment with that bundle as its arguments. The veldetro_logo, liftmaster_logo and
 * craftsman_logo brands go to the Wi-Fi logo question, where yes leads to get started. On no,
 * craftsman_logo goes to buy-now, while the other two get the MyqLogo question, which sets the
 * bridge flag before buy-now. merlin_logo goes straight to get started and "other" straight to
 * buy-now.
 */
package com.veldetro.myq.features.startup;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.AnalyticsEvents;

/**
 * Walks the user through checking whether their garage door opener is compatible.
 */
public class CompatibilityActivity extends BaseActivity implements
        BuyNowFragment.BuyNowListener,
        CompatibilityFragment.CompatibilityListener,
        GetStartedFragment.GetStartedListener,
        MyqLogoFragment.MyqLogoListener,
        WifiLogoFragment.WifiLogoListener
{
    /**
     * Shared across the whole flow and created in onCreate; keys persist between steps, so a later
     * step sees values set earlier until they are overwritten.
     */
    private Bundle extras;

    /**
     * Helper to display the wifi logo fragment.
     */
    private void showWifiLogo()
    {
        WifiLogoFragment fragment = new WifiLogoFragment();
        pushFragmentWithArgs(fragment, "Compatibility_WiFi_Logo", extras);
    }

    /**
     * Helper to display the get started fragment.
     */
    private void showGetStarted()
    {
        GetStartedFragment fragment = new GetStartedFragment();
        pushFragmentWithArgs(fragment, "Compatibility_Get_Started", extras);
    }

    /**
     * Helper to display the myq logo fragment.
     */
    private void showMyqLogo()
    {
        MyqLogoFragment fragment = new MyqLogoFragment();
        pushFragmentWithArgs(fragment, "Compatibility_MyQ_Logo", extras);
    }

    /**
     * Helper to display the buy_now fragment.
     */
    private void showBuyNow()
    {
        BuyNowFragment fragment = new BuyNowFragment();
        pushFragmentWithArgs(fragment, "Compatibility_Buy_Now", extras);
    }

    /**
     * Helper to transition to the login get started activity.
     */
    private void showLoginGetStarted()
    {
        Intent loginGetStarted = new Intent(this, LoginGetStartedActivity.class);
        startActivity(loginGetStarted);
    }

    /**
     * Shows the compatibility guide.
     * @param screenName The screen name to log for analytics
     */
    @Override
    public void onCompatibilityGuideRequested(AnalyticsEvents.ScreenName screenName)
    {
        // Stores null when the guide was opened for any brand other than "other".
        extras.putSerializable("screen_name", screenName);
        CompatibleGuideFragment fragment = new CompatibleGuideFragment();
        pushFragmentWithArgs(fragment, "Compatibility_Guide", extras);
    }

    @Override
    public void onVeldetroSelected()
    {
        extras.putInt("brandSelectedId",
                R.id.button_compatibility_veldetro_logo);
        // The bridge flag is not set here; onMyqYes or onMyqNo sets it before buy-now, and
        // onWifiYes leads to get started instead.
        showWifiLogo();
    }

    @Override
    public void onLiftmasterSelected()
    {
        extras.putInt("brandSelectedId",
                R.id.button_compatibility_liftmaster_logo);
        showWifiLogo();
    }

    @Override
    public void onMerlinSelected()
    {
        extras.putInt("brandSelectedId",
                R.id.button_compatibility_merlin_logo);
        showGetStarted();
    }

    @Override
    public void onCraftsmanSelected()
    {
        extras.putInt("brandSelectedId",
                R.id.button_compatibility_craftsman_logo);
        // Set explicitly because this brand can reach buy-now without the MyqLogo question, and an
        // earlier path may have left the flag true.
        extras.putBoolean("shouldDisplayHomeBridge", false);
        showWifiLogo();
    }

    @Override
    public void onOtherSelected()
    {
        extras.putInt("brandSelectedId",
                R.id.button_compatibility_other);
        extras.putBoolean("shouldDisplayHomeBridge", false);
        showBuyNow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //Set up the toolbar
        setupToolbar();

        setContentFragment(new CompatibilityFragment(), "Compatibility_Selection");
        extras = new Bundle();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.exit)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWifiYes()
    {
        showGetStarted();
    }

    @Override
    public void onWifiNo()
    {
        // getInt returns 0 when no brand was stored, which leads to the MyqLogo question.
        if (extras.getInt("brandSelectedId") ==
                R.id.button_compatibility_craftsman_logo)
        {
            showBuyNow();
        }
        else
        {
            showMyqLogo();
        }
    }

    @Override
    public void onGetStartedClicked()
    {
        // Finishing keeps the compatibility flow off the back stack; startActivity still works on
        // a finishing activity.
        finish();
        showLoginGetStarted();
    }

    @Override
    public void onMyqYes()
    {
        extras.putBoolean("shouldDisplayHomeBridge", true);
        showBuyNow();
    }

    @Override
    public void onMyqNo()
    {
        extras.putBoolean("shouldDisplayHomeBridge", false);
        showBuyNow();
    }
}
