/*
 * Hosts the GDPR consent screens, starting on PolicyUpdateFragment with the up button hidden, and
 * limits back navigation by the tag of the current content fragment.
 */
package com.veldetro.myq.features.gdpr;

import android.os.Bundle;

import com.veldetro.myq.base.SessionActivity;

public class GDPRConsentActivity extends SessionActivity {

    @Override
    public void onBackPressed() {
        // Tags must match those given to setContentFragment and pushFragment; any other tag makes
        // back do nothing.
        switch (getContentTag()) {
            //disallow back navigation from the consent update screen
            case "GDPRPolicyUpdateFragment":
                break;
            //allow standard back navigation from signup consent screen
            case "GDPRRequiresConsentSignupFragment":
                super.onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        setContentFragment(new PolicyUpdateFragment(), "GDPRPolicyUpdateFragment");
    }
}
