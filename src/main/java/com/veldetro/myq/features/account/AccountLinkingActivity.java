/*
 * Hosts the account-linking fragment under the tag "account_linking" with an up button, and calls
 * finish() when the app services are not initialized.
 */
package com.veldetro.myq.features.account;

import android.os.Bundle;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.base.SessionActivity;

public class AccountLinkingActivity extends SessionActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(!AppServices.isInitialized())
        {
            finish();
        }
        setContentFragment(new AccountLinkingFragment(), "account_linking");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
