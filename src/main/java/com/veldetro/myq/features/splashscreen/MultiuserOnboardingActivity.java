/*
 * Immersive, full-screen host for the multi-user onboarding fragments, with the back key ignored.
 * The requested_fragment extra picks the add-user screen or the skip overlay. A missing extra
 * shows no fragment, and an unknown value is logged as an error and also shows none.
 */
package com.veldetro.myq.features.splashscreen;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.veldetro.logging.AppLogger;
import com.veldetro.myq.base.SessionActivity;

public class MultiuserOnboardingActivity extends SessionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // A transparent status bar plus the layout-fullscreen flags let the content draw behind
        // the system bars, and immersive mode keeps them hidden until the user swipes.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);

        String requestedFragment = getIntent().getStringExtra("requested_fragment");
        if (requestedFragment != null){
            Fragment fragment;
            String tag;

            switch (requestedFragment){
                case "mu_onboarding_main_screen":
                    fragment = new MultiuserAddUserFragment();
                    tag = "mu_onboarding_main_screen";
                    break;
                case "mu_onboarding_menu_screen":
                    fragment = new MultiuserSkipFragment();
                    tag = "mu_onboarding_menu_screen";
                    break;
                default:
                    AppLogger.log(AppLogger.LogLevel.ERROR, "Unexpected state");
                    return;
            }

            // Reached only for the two known values; the tag is the same string as the extra.
            this.setContentFragment(fragment, tag);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Do nothing!
    }
}
