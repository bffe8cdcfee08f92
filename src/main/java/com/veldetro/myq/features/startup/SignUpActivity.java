/*
 * Shows the terms of service fragment with no toolbar and re-enters immersive mode each time the
 * window regains focus.
 */
package com.veldetro.myq.features.startup;

import android.os.Bundle;

import com.veldetro.myq.base.BaseActivity;

public class SignUpActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setToolbarShown(false);

        //Set the tos fragment
        setContentFragment(new TermsOfServiceFragment(), "Terms_Of_Service");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Reapplied only on gaining focus, e.g. after a dialog closes.
        if (hasFocus)
        {
            // Go into immersive mode
            enterImmersiveMode();
        }
    }
}
