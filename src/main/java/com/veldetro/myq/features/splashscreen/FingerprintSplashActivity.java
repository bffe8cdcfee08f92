/*
 * One-time prompt asking whether to unlock with a fingerprint, with no action bar and the back key
 * ignored. Two images act as a radio pair: tapping one swaps the checked and unchecked drawables
 * and flips fingerprintEnabled. Done applies the choice only when it is yes, logs the answer to
 * analytics, marks the multi-user main screen seen, saves the preferences and finishes.
 */
package com.veldetro.myq.features.splashscreen;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.GoogleAnalyticsTracker;

import java.util.Locale;

public class FingerprintSplashActivity extends SessionActivity
{

    private ImageView enableImage;
    private ImageView disableImage;
    /**
     * Starts true, so pressing Done without any tap counts as yes.
     */
    private boolean fingerprintEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.splash_fingerprint);

        enableImage = (ImageView)findViewById(R.id.fingerprint_enable);
        disableImage = (ImageView)findViewById(R.id.fingerprint_disable);

        final FingerprintSplashActivity activity = this;
        enableImage.setOnClickListener(view -> activity.onEnableSelected(view));
        disableImage.setOnClickListener(view -> activity.onDisableSelected(view));

        ImageView button = (ImageView)findViewById(R.id.button_done);
        button.setOnClickListener(view -> activity.onDoneClicked(view));


    }

    private void onDoneClicked(View view)
    {
        String action;
        // Yes turns fingerprint on, turns passcode off and sets login flag 0; no leaves those
        // three preferences as they were.
        if (fingerprintEnabled) {
            AppServices.getPreferences().setFingerprintEnabled(true);
            AppServices.getPreferences().setPasscodeEnabled(false);
            AppServices.getPreferences().setLoginFlag(0, true);
            action = "Fingerprint_Onboarding_yes";
        } else {
            action = "Fingerprint_Onboarding_no";
        }
        // Lowercased with Locale.US so the label does not depend on the device locale, for example
        // fingerprint_onboarding_yes.
        String event = action.toLowerCase(Locale.US);
        GoogleAnalyticsTracker.getInstance().trackEvent("Fingerprint_Onboarding", event);
        AppServices.getPreferences().markMultiUserMainSeen();
        AppServices.getPreferences().save();
        finish();
    }

    private void onDisableSelected(View view)
    {
        // The guard makes a tap on the option already selected do nothing.
        if (fingerprintEnabled) {
            enableImage.setImageResource(R.drawable.fingerprint_unchecked);
            disableImage.setImageResource(R.drawable.fingerprint_checked);
            fingerprintEnabled = false;
        }
    }

    private void onEnableSelected(View view)
    {
        if (!fingerprintEnabled) {
            enableImage.setImageResource(R.drawable.fingerprint_checked);
            disableImage.setImageResource(R.drawable.fingerprint_unchecked);
            fingerprintEnabled = true;
        }
    }


    @Override
    public void onBackPressed()
    {
        // Do nothing!
    }
}
